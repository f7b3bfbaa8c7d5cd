package talverix.android.apps.modules.pos.cart.standardviews;

/**
 * Scrolls the cart list to a line; posted by setPosition so it runs after pending layout and data
 * changes.
 */
class SelectPositionTask implements Runnable
{
    final StandardStyleCartAdapter adapter;
    final int position;

    SelectPositionTask(StandardStyleCartAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run()
    {
        // The adapter may have been destroyed while the task was queued.
        if (adapter.listView != null && position >= 0 && position < adapter.getCount())
        {
            adapter.listView.setSelection(position);
        }
    }
}
