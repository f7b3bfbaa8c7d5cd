/*
 * Chart fragment used for OLAP results, with no behaviour of its own.
 */
package talverix.android.olap.ui;

import talverix.android.activity.browse.ChartFragment;

public class OlapResultSetFragment extends ChartFragment
  {}
