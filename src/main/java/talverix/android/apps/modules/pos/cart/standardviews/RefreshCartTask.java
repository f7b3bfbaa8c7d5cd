package talverix.android.apps.modules.pos.cart.standardviews;

/**
 * Rebinds the cart rows after the column widths changed.
 */
class RefreshCartTask implements Runnable
{
    final StandardStyleCartAdapter adapter;

    RefreshCartTask(StandardStyleCartAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void run()
    {
        adapter.notifyDataSetChanged();
    }
}
