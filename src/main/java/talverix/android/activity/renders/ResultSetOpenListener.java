package talverix.android.activity.renders;

import android.app.AlertDialog;
import android.view.View;

import talverix.android.geometry.IndexedPoint;
import talverix.android.jdbc.data.ExtendedResultSet;

/**
 * this logic opens a resultset associated to the point that has been clicked
 */
class ResultSetOpenListener implements View.OnClickListener {

    final RenderChannelMapActivity.GeometryOverlay owner;

    /**
     * The result set and query are handed on unchanged to the drill-down view.
     */
    final ExtendedResultSet resultSet;

    final String query;

    final AlertDialog dialog;

    /**
     * constructor
     * 
     * @param over
     *            the overlay that displays the geometry
     * @param res
     *            the resultset
     * @param queryText
     *            the query that was used to identify the result set
     * @param alertDialog
     *            the dialog to be closed after execution
     */
    ResultSetOpenListener(final RenderChannelMapActivity.GeometryOverlay over, final ExtendedResultSet res,
            final String queryText, final AlertDialog alertDialog) {
        owner = over;
        resultSet = res;
        query = queryText;
        dialog = alertDialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        // this keeps the track of points one was drilling down to
        owner.activity.resultSet.add(new IndexedPoint(owner.activity.mapView.getZoomLevel(),
                owner.activity.mapView
                .getMapCenter()));

        // The current zoom and center were recorded first; if opening throws, that point stays
        // recorded and the dialog stays open.
        RenderResultSetActivityOfResultSet.launch(owner.activity.activity, resultSet, query);
        dialog.dismiss();
    }
}
