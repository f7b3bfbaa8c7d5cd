/*
 * Hosts the expenses screen and switches its content between the expense list (ExpensesFragment)
 * and the distribution chart (ExpenseChartProvider). viewMode records which one is wanted. Menu
 * clicks, Home and Back change it and call invalidateOptionsMenu, and onPrepareOptionsMenu then
 * swaps the fragment and shows or hides the add and chart items. onResume always returns to the
 * list, and the add item starts AddExpenseActivity.
 */
package talverix.android.apps.modules.exp;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.BaseActivity;

public class ExpensesActivity extends BaseActivity {
    /**
     * Set by onBackPressed. The next onPrepareOptionsMenu clears it and shows both items after its
     * mode branch has run.
     */
    private boolean menuRestorePending = false;

    /**
     * The tags equal the class names used as tags in the replace calls, so findFragmentByTag
     * locates the fragments added there.
     */
    public static final String expensesTag = ExpensesFragment.class
            .getName();
    public static final String chartTag = ExpenseChartProvider.class
            .getName();

    // 0: expense list, 1: chart
    private int viewMode;

    /**
     * Returns null while the chart is shown, or before a replace transaction has been executed,
     * since commit is asynchronous.
     */
    public ExpensesFragment expensesFragment() {
        return (ExpensesFragment) this.getFragmentManager().findFragmentByTag(expensesTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's onCreate receives the menu_activity_expense label and the expense icon
        // along with the saved state.
        super.onCreate(savedInstanceState, DICConfig.getLabel("menu_activity_expense"), R.drawable.ic_button_activity_expense);
        ExpensesFragment dataFragment = new ExpensesFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replacing the root content keeps one fragment at a time; onResume, which follows
        // onCreate, replaces this one again.
        transaction.replace(android.R.id.content, dataFragment,
                ExpensesFragment.class.getName());
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 1001 adds an expense and 1002 shows the chart. Both have icons and empty titles,
        // and these ids tie this method to onPrepareOptionsMenu and onOptionsItemSelected.
        MenuItem addExpense = menu.add(Menu.NONE, 1001,
                0, "");
        addExpense.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addExpense.setIcon(R.drawable.ic_expenses_add);

        MenuItem viewExpenses = menu.add(1, 1002,
                1, "");
        viewExpenses.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        viewExpenses.setIcon(R.drawable.ic_action_av_equalizer);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem addExpense = menu.findItem(1001);
        MenuItem viewExpenses = menu
                .findItem(1002);

        // Each time the menu is prepared, the content fragment is replaced too. Pressing 1002 sets
        // mode 1 and invalidates the menu, so it arrives here to show the chart with both items
        // hidden.
        if (viewMode == 1) {
            addExpense.setVisible(false);
            viewExpenses.setVisible(false);
            ExpenseChartProvider chartProvider = new ExpenseChartProvider();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, chartProvider,
                    ExpenseChartProvider.class.getName());
            transaction.commit();
        } else if (viewMode == 0) {
            addExpense.setVisible(true);
            viewExpenses.setVisible(true);
            ExpensesFragment dataFragment = new ExpensesFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, dataFragment,
                    ExpensesFragment.class.getName());
            transaction.commit();
        }
        // Runs after the mode branch, so for this one pass it overrides the hiding done for the
        // chart.
        if (menuRestorePending) {
            menuRestorePending = false;
            addExpense.setVisible(true);
            viewExpenses.setVisible(true);
        }
        return (super.onPrepareOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1001: {
                openAddExpense(0, false);
                break;
            }
            case 1002: {
                // Only the mode is recorded here; the chart appears when the invalidated menu is
                // prepared again.
                viewMode = 1;
                invalidateOptionsMenu();
                break;
            }
            case android.R.id.home: {
                // Home returns from the chart to the list, and acts as Back only when the list is
                // already shown.
                if (viewMode == 1) {
                    viewMode = 0;
                    invalidateOptionsMenu();
                } else {
                    onBackPressed();
                }
                break;
            }
            default:
                break;
        }
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Starts AddExpenseActivity with the extras Id and Locked; the add item passes 0 and false.
     */
    public void openAddExpense(int expenseId, boolean isLocked) {
        Intent intent =
                new Intent(ExpensesActivity.this,
                        AddExpenseActivity.class);
        intent.putExtra("Id", expenseId);
        intent.putExtra("Locked", isLocked);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Set first so that the menu prepared after the invalidate below shows both items.
        menuRestorePending = true;
        if (viewMode == 1) {
            viewMode = 0;
            // Leaving the chart replaces the content here. With viewMode now 0, the menu prepared
            // after the invalidate below installs another new list fragment.
            ExpensesFragment dataFragment = new ExpensesFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, dataFragment,
                    ExpensesFragment.class.getName());
            transaction.commit();
        } else {
            super.onBackPressed();
        }
        // Invalidating in both branches makes the menu update its item visibility for the new
        // mode.
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any resume, such as returning from AddExpenseActivity, resets to the list with a new
        // fragment, so its loader, average and total are built again.
        viewMode = 0;
        ExpensesFragment dataFragment = new ExpensesFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, dataFragment,
                ExpensesFragment.class.getName());
        transaction.commit();
    }
}
