/*
 * Draws chart data as pies in one of two modes, chosen by whether the data reports an active row
 * filter. Without one, drawPieGrid gives each series its own flat pie in a grid of up to three
 * columns, with at most ten slices and their category labels. With one, buildTree yields a
 * hierarchy that drawTree renders as nested rings into an offscreen bitmap. drawChildren and
 * drawSlice recurse through the tree, queuing inner labels for slices with children and outer
 * label records for leaves. drawLabels then lays out and draws the labels, their combined bounds
 * set a shrink factor, and the bitmap is copied to the caller's canvas. Paint, path and label
 * lists are fields reused across calls.
 */
package talverix.android.jdbc.graphics.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import talverix.android.log.LogUtils2;
import talverix.android.util.ColorUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PieRender extends ChartRenderer
{
	/**
	 * In tree mode, canvas draws into bitmap and tmpCanvas is the caller's canvas that finally
	 * receives it.
	 */
	private Canvas canvas;
	private Canvas tmpCanvas;
	private Bitmap bitmap;
	private RectF rect;

	/**
	 * Root amount after updateTotal; every arc length and percentage divides by it.
	 */
	private float totalCount;
	private float columnCount;
	private int rowsCount;
	private float maxLabelWidth;
	private float maxLabelHeight;
	/**
	 * Ring widths as fractions of the radius per level relative to baseRingIndex: level 0 spans 0
	 * to 0.7r, level 1 0.7r to 0.9r, level 2 0.9r to r. The three entries match the three-level
	 * filter set in drawSeries.
	 */
	private final float[] RINGS_SIZES = { 0.7f, 0.2f, 0.1f };
	/**
	 * Tree depth drawn as the innermost ring: 1 normally, 2 when the root's single child is
	 * skipped.
	 */
	private int baseRingIndex = 1;

	private float pieScale = 1;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint slicePaint;
	private Path tmpPath;

	private ArrayList slices;
	private SliceComparator sliceComparator;
	private RectF rect2;
	private RectF finalLabelRect;
	/**
	 * flb collects leaf labels placed outside the rings.
	 */
	private PieLabelLayout lb;
	private PieLabelLayout flb;
	/**
	 * Labels for slices that have children, drawn centred inside their ring.
	 */
	private ArrayList finalTextArray;
	/**
	 * "#.00" always prints two decimals and may drop a zero integer part, e.g. 12.5 gives "12.50"
	 * and 0.5 gives ".50".
	 */
	private DecimalFormat percentFormat;

	public PieRender() {
		this.textPaint.setTextSize(12);
		this.textPaint.setColor(Color.GRAY);
		this.textPaint.setStrokeWidth(1);
		this.slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.tmpPath = new Path();
		this.slices = new ArrayList();
		this.sliceComparator = new SliceComparator();
		this.rect2 = new RectF();
		this.finalLabelRect = new RectF();
		this.lb = new PieLabelLayout();
		this.flb = new PieLabelLayout();
		this.finalTextArray = new ArrayList();
		this.percentFormat = new DecimalFormat("#.00");
	}

	@Override
	public void drawAxes(Activity context, Canvas canvas)
	{
		// do nothing for pies
	}

	@Override
	public void drawSeries(Activity context, Canvas canvas)
	{
		// Converts 12 sp to pixels with the inherited display metrics.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics);
		this.textPaint.setTextSize(px);

		this.tmpCanvas = canvas;
		// Drawing offscreen at full size lets the whole ring chart, labels included, be scaled
		// down afterwards in one step.
		this.bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(bitmap);

		// max tree depth
		data.setRowFilter(new int[] { 0, 1, 2 });

		try
		{
			if (!data.isFiltered())
			{
				// A ring chart drawn earlier leaves slicePaint as a stroke and the text white.
				this.slicePaint.setShader(null);
				this.slicePaint.setStyle(Paint.Style.FILL);
				this.textPaint.setColor(Color.GRAY);
				drawPieGrid(canvas);
			}
			else
			{
				// These lists persist between calls, so they are emptied before a new tree fills
				// them.
				this.flb.clear();
				this.lb.clear();
				this.finalTextArray.clear();
				this.finalLabelRect.setEmpty();

				TreeNode root = data.buildTree();

				this.textPaint.setColor(Color.BLACK);
				this.drawTree(this.canvas, root);
				drawLabels(this.canvas);
				// Pairs with the save in drawTree, undoing its translation to the centre.
				this.canvas.restore();

				// Shrinks only when the labels' bounds exceed the canvas, e.g. bounds 1200 wide on
				// a 1000-wide canvas give 0.833.
				pieScale = 1;
				if (this.finalLabelRect.width() > (this.canvas.getWidth()))
				{
					pieScale = this.canvas.getWidth() / this.finalLabelRect.width();
				}
				if (this.finalLabelRect.height() > this.canvas.getHeight())
				{
					pieScale = Math.min(pieScale, this.canvas.getHeight() / this.finalLabelRect.height());
				}

				Matrix matrix = new Matrix();
				// At scale 1 the matrix stays identity and the bitmap is copied unchanged.
				if (pieScale < 1) {
					float px1 = this.width / 2.0f;
					float py1 = this.height / 2.0f;
					// Truncates to one decimal, e.g. 0.87 becomes 0.8, so the result is never
					// larger than the computed fit.
					pieScale = (float) (int)(pieScale * 10.0f) / 10.0f;
					matrix.setScale(pieScale, pieScale, px1, py1);
				}

				Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
				this.tmpCanvas.drawBitmap(this.bitmap, matrix, paint1);
			}
		}
		catch (Exception e)
		{
			// Any exception from tree building or drawing is reported through LogUtils2 instead of
			// being propagated.
			LogUtils2.showError(context, "Could not diplay as pie", e);
		}
	}

	private void drawLabels(Canvas canvas) {
		// Inner labels are drawn first, in black; drawOuterLabels then sets the text colour to
		// white.
		drawInnerLabels(canvas);
		drawOuterLabels(canvas, this.flb);
	}

	private void drawInnerLabels(Canvas canvas) {
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		PieInnerLabelRecord record;
		for (Iterator iterator = this.finalTextArray.iterator(); iterator.hasNext();) {
			record = (PieInnerLabelRecord) iterator.next();
			canvas.drawText(record.getText(), record.x, record.y, this.textPaint);
		}
	}

	private void drawOuterLabels(Canvas canvas, PieLabelLayout labelLayout)
	{
        // Overlaps are pushed apart first, then the force simulation spreads the labels further.
        labelLayout.resolveOverlaps();
        labelLayout.spreadLabels();
        this.textPaint.setColor(Color.WHITE);

        for (int i = 0; i < labelLayout.size(); i++) {
            PieLabelRecord r = labelLayout.getRecord(i);
            Paint.Align align = r.getAlign();
            float lx = r.getAnchorX();
            float ly = r.getAnchorY();
            float anchorx;
            Paint.Align textAlign = null;

            // The connector attaches to whichever vertical edge lies nearer the anchor, 5 px
            // outside it, and the text is aligned toward that edge.
            if (Math.abs(r.right - lx) < Math.abs(r.left - lx)) {
                textAlign = Paint.Align.RIGHT;
                anchorx = r.right + 5.0f;
            } else {
                textAlign = Paint.Align.LEFT;
                anchorx = r.left - 5.0f;
            }

            float anchory = r.top + r.getTextHeight() / 2.0f;

            // Collects the extent of all outer labels; drawSeries uses it to decide the shrink
            // factor.
            this.finalLabelRect.union(r);
            this.textPaint.setTextAlign(textAlign);
            canvas.drawText(r.getText(), anchorx + 1.0f, r.bottom - 1.0f, this.textPaint);
            // Two quadratic curves: the first leaves the anchor horizontally and bends to a
            // midpoint, the second arrives horizontally at the label. Example: lx 0 and anchorx
            // 100 give x1 50 and control points at x 25 and 75.
            float x1 = (lx + anchorx) / 2.0f;
            float y1 = ly;
            float x2 = (lx + x1) / 2.0f;
            float y2 = ly;
            float x3 = (anchorx + x1) / 2.0f;
            float y3 = anchory;
            this.tmpPath.reset();
            this.tmpPath.moveTo(lx, ly);
            this.tmpPath.quadTo(x2, y2, x1, (y1 + anchory) / 2.0f);
            this.tmpPath.quadTo(x3, y3, anchorx, anchory);

            // slicePaint is still the 1 px white stroke left by the last drawSlice, so the
            // connector is drawn in that style.
            canvas.drawPath(this.tmpPath, this.slicePaint);
        }
    }

	/*
	* Assign base colors to the children of a TreeNode
	* @param rootNode Tree node
	*/
	private void assignColors(TreeNode rootNode)
	{
		ArrayList children = rootNode.getChildren();
		for (int i = 0; i < children.size(); i++) {
			TreeNode child = (TreeNode) children.get(i);
			// The palette repeats: with n colours, child n gets child 0's colour.
			child.setColor(SERIES_COLORS[(i % SERIES_COLORS.length)]);
		}
		
	}

	/*
	 * Draw pie for TreeNode
	 *
	 * @param canvas Canvas used to drawing
	 * @param rootNode Root tree node the pie is drawn for
	 */
	public void drawTree(Canvas canvas, TreeNode rootNode)
	{
		float zeroX = this.width / 2.0f;
		float zeroY = this.height / 2.0f;
		this.rect = new RectF(-zeroX, -zeroY, zeroX + this.width, zeroY + this.height);
		// Leaves a 50 px margin, e.g. an 800×600 area gives radius 250.
		float radius = Math.min(this.height, this.width) / 2 - 50;

		this.baseRingIndex = 1;
		canvas.save();
		canvas.translate(zeroX, zeroY);

		// Totals must be updated before getAmount is read, because every arc is a share of this
		// amount.
		rootNode.updateTotal();
		this.totalCount = rootNode.getAmount();

		TreeNode topLevel = rootNode;
		// A single top-level child would only make a full ring, so it is skipped and its children
		// form the innermost ring.
		if (rootNode.getChildCount() == 1)
		{
			topLevel = (TreeNode)(rootNode.getChildren().get(0));
			this.baseRingIndex += 1;
		}

		topLevel.computeRatio();
		assignColors(topLevel);
		// Android angles run clockwise from the positive x axis, so -90 starts the first slice at
		// the top.
		drawChildren(canvas, topLevel, radius, -90);
	}

	/**
	 * Creates a radial gradient based on the supplied color.
	 *
	 * @return The gradient shader.
	 */
	private RadialGradient createGradient(int color, float innerRadius, float outerRadius)
	{
		int[] colors = { color, color, ColorUtils.darken(color) };
		float[] positions = { 0.0f, innerRadius / outerRadius, 1.0f };
		return new RadialGradient(0.0f, 0.0f, outerRadius, colors, positions, Shader.TileMode.CLAMP);
	}

	/*
	 * Draw pie slice
	 *
	 * @param canvas Canvas used to drawing
	 * @param node Node to be drawn
	 * @param radius Outer radius of ring (for root node is maximal pie radius)
	 * @param startAngle Begin angle on pie
	 * @param arcLength	Length on pie
	 */
	public void drawSlice(Canvas canvas, TreeNode node, float radius, float startAngle, float arcLength)
	{
		this.tmpPath.reset();

		// Example: depth 2 with base 1 gives level 1, so inner radius 0.7r and outer radius 0.9r.
		int relativeLevel = node.getDepth() - this.baseRingIndex;
		float innerRingRadius = 0.0f;

		float outerRingRadius = 0.0f;
		// The innermost ring has inner radius 0, so its slices are plain wedges from the centre.
		if (relativeLevel == 0) {
			outerRingRadius = RINGS_SIZES[relativeLevel] * radius;
		} else {
			for (int i = 0; i <= relativeLevel - 1; i++) innerRingRadius += RINGS_SIZES[i] * radius;
			outerRingRadius = innerRingRadius +  RINGS_SIZES[relativeLevel] * radius;
		}

		float endAngle = startAngle + arcLength;

		float r1 = (float)Math.toRadians(startAngle);
		float r2 = (float)Math.toRadians(endAngle);
		float s1 = (float)Math.sin(r1);
		float c1 = (float)Math.cos(r1);
		float s2 = (float)Math.sin(r2);
		float c2 = (float)Math.cos(r2);

		this.rect2.set(-innerRingRadius, -innerRingRadius, innerRingRadius, innerRingRadius);
		// Traces an annular sector: the inner arc forward, a line out, the outer arc backward,
		// then close.
		this.tmpPath.moveTo(c1 * innerRingRadius, s1 * innerRingRadius);

		this.tmpPath.arcTo(this.rect2, startAngle, arcLength);
		this.tmpPath.lineTo(c2 * outerRingRadius, s2 * outerRingRadius);

		this.rect2.set(-outerRingRadius, -outerRingRadius, outerRingRadius, outerRingRadius);
		this.tmpPath.arcTo(this.rect2, endAngle, -arcLength);
		this.tmpPath.close();

		// The gradient stays flat up to the inner radius, then darkens toward the outer edge.
		this.slicePaint.setShader(createGradient(node.getColor(), innerRingRadius, outerRingRadius));
		this.slicePaint.setStyle(Paint.Style.FILL);

		canvas.drawPath(this.tmpPath, this.slicePaint);
		// A second pass strokes a 1 px white outline to separate slices; the paint is left in this
		// stroke state.
		this.slicePaint.setShader(null);
		this.slicePaint.setColor(Color.WHITE);
		this.slicePaint.setStyle(Paint.Style.STROKE);
		this.slicePaint.setStrokeWidth(1.0f);
		canvas.drawPath(this.tmpPath, this.slicePaint);

		float midAngle = arcLength / 2.0f + startAngle;
		float midOuterRadius = innerRingRadius + (outerRingRadius - innerRingRadius) / 2.0f;
		float textX = (float)(midOuterRadius * Math.cos((float)Math.toRadians(midAngle)));
		float textY = (float)(midOuterRadius * Math.sin((float)Math.toRadians(midAngle)));

		// Example: value 25 out of a total of 200 gives "name: 12.50 %".
		String text = node.getName() + ": "
		+ percentFormat.format(node.getValue()/this.totalCount*100) + " %";
		if (!node.hasChildren())
		{
			float midAngleRad = (float)Math.toRadians(midAngle);
			float labelX = (float)((outerRingRadius + 30.0f) * Math.cos(midAngleRad));
			float labelY = (float)((outerRingRadius + 30.0f) * Math.sin(midAngleRad));
			float anchorX = (float)(outerRingRadius * Math.cos(midAngleRad));
			float anchorY = (float)(outerRingRadius * Math.sin(midAngleRad));

			float wdt = this.textPaint.measureText(text);
			float line = 12.0f;
			this.flb.addRecord(new PieLabelRecord(midAngleRad, anchorX, anchorY, labelX, labelY, text, wdt, line));
		}
		else
		{
			PieInnerLabelRecord record = new PieInnerLabelRecord(textX, textY, text);
			this.finalTextArray.add(record);
		}
		// Children start at this slice's start angle and are measured against the same total, so
		// they fall inside its span when their values add up to at most its own.
		drawChildren(canvas, node, radius, startAngle);
	}

	/*
	 * Draw children slices
	 * @param canvas Canvas
	 * @param node Node which children will be drawn
	 * @param radius Outer radius of ring
	 * @param startAngle Begin angle on pie
	 */
	public void drawChildren(Canvas canvas, TreeNode node, float radius, float startAngle)
	{
		ArrayList children = node.getChildren();
		if (children != null)
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				TreeNode child = (TreeNode) iterator.next();
				// Example: value 50 of total 200 gives a 90° arc; successive arcs follow one
				// another.
				float arcSize = 360.0f * child.getValue() / this.totalCount;

				drawSlice(canvas, child, radius, startAngle, arcSize);

				startAngle += arcSize;
			}
	}

	public void drawPieGrid(Canvas canvas) {
		float stepHorizontal;
		float stepVertical;
		// Example: 5 series give 3 columns and ceil(5/3) = 2 rows; stepHorizontal is the row
		// height and stepVertical the column width.
		this.columnCount = Math.min(3.0f, this.seriesCount);
		this.rowsCount = ((int)Math.ceil(this.seriesCount / this.columnCount));
		stepHorizontal = (float) this.height / this.rowsCount;
		stepVertical = this.width / this.columnCount;
		for (int i=0; i<this.seriesCount; i++) {
			prepareSlices(i, stepHorizontal, stepVertical);

			float labelsWidth = (2.0f * (this.maxLabelWidth + 5.0f));
			float labelsHeight = (2.0f * (this.maxLabelHeight + 5.0f));
			// Shrinks the cell's half-size by half of the larger label allowance, so labels stay
			// inside their cell.
			float radius = Math.min(stepHorizontal, stepVertical) / 2.0f - 5.0f - Math.max(labelsWidth, labelsHeight) / 2.0f;
			// Example: i = 4 with 3 columns gives column 1 and row 1.
			float  cx = i % this.columnCount * stepVertical + stepVertical / 2.0f;
			float  cy = (float)(stepHorizontal * Math.floor(i / this.columnCount)
					+ stepHorizontal / 2.0f);
			drawPieSlices(canvas, cx, cy, radius, SERIES_COLORS);
		}
	}

	private void prepareSlices(int index, float stepHorizontal, float stepVertical)
	{
		// One pie per series: its slices are that series' values, labelled with the row
		// categories.
		double[] values = this.data.getSeriesValues(index);
		String[] categories = this.data.getCategories();
		this.slices.clear();

		for (int i = 0; i < values.length; i++) {
			this.slices.add(new Slice(categories[i], values[i]));
		}
		// Sorts ascending by value before normalising.
		Collections.sort(this.slices, this.sliceComparator);
		normalizeSlices();
		computeLabelSize(stepHorizontal, stepVertical);
	}

	/**
	 * Turns each value into a fraction of the series total. With more than ten slices, the one at
	 * index 9 takes the share of indexes 9 onward, so the ten drawn slices fill the circle.
	 * Example: twelve slices of 1 become 1/12 each, and slice 9 becomes 3/12.
	 */
	public void normalizeSlices()
	{
		double totalCount = 0.0D;
		double others = 0.0D;

		for (int i = 0; i < this.slices.size(); i++) {
			double value = ((Slice) this.slices.get(i)).getValue();
			totalCount += value;
			if (i >= 9) others += value;
		}
		for (int i = 0; i < this.slices.size(); i++)
		{
			Slice s = (Slice) this.slices.get(i);
			s.setValue(s.getValue() / totalCount);
		}
		if (this.slices.size() > 10)
			((Slice) this.slices.get(9)).setValue(others / totalCount);
	}

	public void computeLabelSize(float stepHorizontal, float stepVertical) {
		// Estimates how far each label reaches beyond the pie, using the same angle convention as
		// drawPieSlices; drawPieGrid turns the largest extent into a smaller radius.
		float radius = Math.min(stepHorizontal, stepVertical) / 2.0f - 5.0f;
		this.maxLabelWidth = 0.0f;
		this.maxLabelHeight = 0.0f;
		float angleStart = 0.0f;
		int sliceCount = Math.min(10, this.slices.size());
		for (int i = 0; i < sliceCount; i++) {
			String sliceLabel = ((Slice) this.slices.get(i)).getLabel();
			float angleLength = (float)((Slice) this.slices.get(i)).getValue() * 360.0f;
			float angleMid = 90.0f - (angleStart + angleLength / 2.0f);
			float angleMidRads = (float)Math.toRadians(angleMid);
			float sina = (float)Math.sin(angleMidRads);
			float cosa = (float)Math.cos(angleMidRads);
			float wdt = (sina * 30.0f + this.textPaint.measureText(sliceLabel) - radius * (1.0f - sina)) / (2.0f - sina);
			float ht = 30.0f * cosa + 12.0f;

			this.maxLabelWidth = Math.max(this.maxLabelWidth, wdt);
			this.maxLabelHeight = Math.max(this.maxLabelHeight, ht);

			angleStart += angleLength;
		}
	}

	public void drawPieSlices(Canvas canvas, float cx, float cy, float radius, int[] palette) {
		float startAngle = 0.0f;

		RectF arc = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		// Only the first ten slices are drawn, matching normalizeSlices.
		int sliceCount = Math.min(10, this.slices.size());
		for (int i = 0; i < sliceCount; i++) {
			float arcLength = 360.0f * (float)((Slice) this.slices.get(i)).getValue();

			this.slicePaint.setColor(palette[(i % palette.length)]);
			canvas.drawArc(arc, startAngle, arcLength, true, this.slicePaint);

			// With 90° minus the mid angle, sin gives the x offset and cos the y offset, which
			// matches a clockwise angle from the positive x axis.
			double angleMid = Math.toRadians(90.0 - (startAngle + arcLength / 2.0f));

			double sinm = Math.sin(angleMid);
			double cosm = Math.cos(angleMid);
			float x1 = Math.round(cx + radius * sinm);
			float y1 = Math.round(cy + radius * cosm);
			float x2 = Math.round(cx + (30.0f + radius) * sinm);
			float y2 = Math.round(cy + (30.0f + radius) * cosm);

			canvas.drawLine(x1, y1, x2, y2, this.textPaint);
			// Text extends away from the pie: left-aligned on the right half, right-aligned on the
			// left half.
			this.textPaint.setTextAlign(sinm > 0.0D ? Paint.Align.LEFT : Paint.Align.RIGHT);
			// In the lower half the text drops by up to 12 px, so it sits below the end of the
			// leader line.
			float hl = (float)(y2 + (cosm > 0.0D ? 12.0D * cosm : 0.0D));
			canvas.drawText(((Slice) this.slices.get(i)).getLabel(), x2, hl, this.textPaint);
			startAngle += arcLength;
		}
	}

	/**
	 * Holds outer labels in the order slices were drawn, so list neighbours are angular neighbours
	 * around the rings.
	 */
	private class PieLabelLayout
	{
		private ArrayList labels;

		public PieLabelLayout()
		{
			this.labels = new ArrayList();
		}

		public PieLabelRecord getRecord(int index) {
			return (PieLabelRecord)this.labels.get(index);
		}

		public void addRecord(PieLabelRecord record) {
			if (record == null) throw new IllegalArgumentException("Null 'record' argument.");
			this.labels.add(record);
		}

		public int size() {
			return this.labels.size();
		}

		public void clear() {
			this.labels.clear();
		}

		public RectF intersection(RectF rect1, RectF rect2) {
			RectF intersect = new RectF(rect1);
			intersect.intersect(rect2);
			return intersect;
		}

		public void resolveOverlaps()
		{
			int lbSize = this.labels.size();
			// Each label is compared only with its predecessor and moved by the overlap size,
			// sideways in the direction of the sign of its angle's cosine.
			for (int i = 1; i < lbSize; i++)
			{
				PieLabelRecord a = (PieLabelRecord)this.labels.get(i - 1);
				PieLabelRecord b = (PieLabelRecord)this.labels.get(i);

				float dx = (float) Math.cos(((PieLabelRecord) this.labels.get(i)).getAngle());
				float dy = (float) Math.sin(((PieLabelRecord) this.labels.get(i)).getAngle());

				while (RectF.intersects(a, b))
				{
					int ddx;
					if (dx == 0.0F) ddx = 0; else if (dx > 0.0F) ddx = 1; else ddx = -1;

					RectF overlap = intersection(a, b);

					b.offset(ddx * overlap.width(), 0);
					b.offset(0, ddx * overlap.height());
				}
			}
		}

		public int nextIndex(int index)
	    {
	      // Indexes wrap around, so the first and last labels count as neighbours, as they are
	      // around the circle.
	      if (index == this.labels.size() - 1) return 0; else return index + 1;
	    }

		public int previousIndex(int ind)
	    {
	      if (ind == 0) return this.labels.size() - 1; else return ind - 1;
	    }

		// moves labels apart by the forces between neighbouring labels and their anchors
		public void spreadLabels()
	    {
	      // Runs 300 steps. Each label sums repulsion from five labels before and five after it
	      // (wrapping), plus a pull toward its anchor. Its velocity is damped by 0.825 each step.
	      // With few labels the wrap counts the same label, even the carrier itself, more than
	      // once.
	      int lbSize = this.labels.size();
	      float velocity;
	      for (int k = 0; k < 300; k++)
	      {
	        velocity = 0.0F;
	        for (int i = 0; i < lbSize; i++)
	        {
	          PieLabelRecord carrier = (PieLabelRecord)this.labels.get(i);

	          int im1 = previousIndex(i);
	          int ip1 = nextIndex(i);

	          float fix = 0.0F; float fiy = 0.0F;
	          for (int j = 0; j < 5; j++) {
	            float[] force1 = carrier.forceFrom((PieLabelRecord)this.labels.get(im1));
	            fix += force1[0]; fiy += force1[1];
	            float[] force2 = carrier.forceFrom((PieLabelRecord)this.labels.get(ip1));
	            fix += force2[0]; fiy += force2[1];
	            im1 = previousIndex(im1);
	            ip1 = nextIndex(ip1);
	          }
	          float[] finalforces = carrier.computeOffset();
	          fix += finalforces[0]; fiy += finalforces[1];
	          float vx = carrier.getDx() + 1.0F * fix;
	          float vy = carrier.getDy() + 1.0F * fiy;
	          vx *= 0.825F;
	          vy *= 0.825F;
	          carrier.setDx(vx);
	          carrier.setDy(vy);
	          float offX = 1.0F * vx;
	          float offY = 1.0F * vy;
	          carrier.offset(offX, offY);
	          velocity += vx * vx + vy * vy;
	        }
	      }
	    }
	}

	private class PieLabelRecord extends RectF
	{
		private float angle;
		private float anchorX;
		private float anchorY;
		private Paint.Align align;
		private String text;
		private float textWidth;
		private float textHeight;
		private float dx;
		private float dy;

		public PieLabelRecord(float angle, float anchorX, float anchorY, float textX, float textY, String text, float width, float height)
		{
			this.dx = 0.0F; this.dy = 0.0F;
			this.text = text;
			// Pads the measured text size by 3 px on each axis.
			this.textWidth = (width + 3.0F); this.textHeight = (height + 3.0F);
			float cosa = (float)Math.cos(angle);
			float cosma = (float)Math.cos(angle);
			if (cosa > 0.0F) this.align = Paint.Align.LEFT; else this.align = Paint.Align.RIGHT;
			this.angle = angle;
			this.anchorX = anchorX; this.anchorY = anchorY;

			set(textX, textY, this.textWidth + textX, this.textHeight + textY);
			if (this.align == Paint.Align.RIGHT) {
				offset(-this.textWidth, 0.0F);
			}
			if (cosma < 0.0F)
				offset(0.0F, -this.textHeight);
		}

		public float getDx()
		{
			return this.dx;
		}

		public float getDy() {
			return this.dy;
		}

		public void setDx(float value) {
			this.dx = value;
		}

		public void setDy(float value) {
			this.dy = value;
		}

		public float getAnchorX() {
			return this.anchorX;
		}

		public float getAnchorY() {
			return this.anchorY;
		}

		public Paint.Align getAlign() {
			return this.align;
		}

		public float getAngle() {
			return this.angle;
		}

		public String getText() {
			return this.text;
		}

		public float getTextHeight() {
			return this.textHeight;
		}

		public float getLabelBottom() {
			return this.bottom + 6.0F;
		}

		/**
		 * Repulsion summed over four left/right edge pairings; each term is distance over distance
		 * cubed, i.e. inverse square. The 0.05 floor on the squared distance keeps coincident
		 * edges from dividing by zero. The -2 factor points the force away from other.
		 */
		private float[] forceFrom(PieLabelRecord other)
		{
			float dy = other.getLabelBottom() - getLabelBottom();
			float dx4 = other.left - this.left;
			float dd4 = Math.max(0.05f, dx4 * dx4 + dy * dy);
			float dn4 = (float)Math.sqrt(dd4);
			float dx1 = other.left - this.right;
			float dd1 = Math.max(0.05f, dx1 * dx1 + dy * dy);
			float dn1 = (float)Math.sqrt(dd1);
			float dx2 = other.right - this.right;
			float dd2 = Math.max(0.05f, dx2 * dx2 + dy * dy);
			float dn2 = (float)Math.sqrt(dd2);
			float dx3 = other.right - this.left;

			float dd3 = Math.max(0.05f, dx3 * dx3 + dy * dy);
			float dn3 = (float)Math.sqrt(dd3);
			float fx = 0.0F + dx4 / (dd4 * dn4) + dx1 / (dd1 * dn1) + dx2 / (dd2 * dn2) + dx3 / (dd3 * dn3);
			float fy = dy / (dd3 * dn3) + (dy / (dd4 * dn4) + 0.0F + dy / (dd1 * dn1) + dy / (dd2 * dn2));

			fx *= -2.0F; fy *= -2.0F;
			return new float[] { fx, fy };
		}

		/**
		 * A weak spring (factor 0.0003) that pulls the box toward its anchor in x and y.
		 */
		private float[] computeOffset()
		{
			float hx = getAnchorX() - this.left;
			float hy = getAnchorX() - this.right;

			float fx = 0.0003F * (Math.abs(hx) < Math.abs(hy) ? hx : hy);
			float fy = 0.0003F * (getAnchorY() - getLabelBottom());
			return new float[] { fx, fy };
		}
	}

	private class PieInnerLabelRecord extends PointF
	{
		private String text;

		public PieInnerLabelRecord(float x, float y, String text)
		{
			super(x, y);
			this.text = text;
		}

		public String getText()
		{
			return this.text;
		}
	}

	/**
	 * Orders slices by ascending value.
	 */
	public class SliceComparator implements Comparator
	{

		@Override
		public int compare(Object o1, Object o2)
		{
			return compareSlices((Slice)o1, (Slice)o2);
		}

		public int compareSlices(Slice slice1, Slice slice2) {
			return Double.compare(slice1.getValue(), slice2.getValue());
		}
	}

	private class Slice
	{
		private String label;
		private double value;

		public Slice(String label, double value)
		{
			this.label = label;
			this.value = value;
		}

		public String getLabel() {
			return this.label;
		}

		public double getValue() {
			return this.value;
		}

		public void setValue(double v) {
			this.value = v;
		}

		@Override
		public String toString()
		{
			return this.label + "   " + this.value;
		}
	}
}
