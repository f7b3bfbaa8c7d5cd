/*
 * Picks the renderer for a result set by reading its title, case-insensitively, as a ChartType
 * name. A title that names no constant makes valueOf throw IllegalArgumentException. Every
 * constant has a case, so a matched title never yields null.
 */
package talverix.android.jdbc.graphics.render;

import java.util.Locale;

import talverix.android.jdbc.graphics.ResultSetData;

public class RenderFactory {
		
	public static enum ChartType{
		CARTESIAN,LINE,AREA,SCATTER,COLUMN,BAR,AREASTACKED,COLUMNSTACKED,RADAR,PIE,HEATMAP_CH //types of charts, not 1-1 with series types
	}
	
	//Render Holders
	
	private static class CartesianHolder{
		/**
		 * Each holder creates its renderer on first use; every later call returns that same shared
		 * instance.
		 */
		public static final SeriesRenderer instance= new SeriesRenderer();
	}
	private static class RadarHolder{
		public static final RadarRender instance= new RadarRender();
	}
	private static class PieHolder{
		public static final PieRender instance= new PieRender();
	}
	private static class HeatmapHolder{
		public static final HeatmapRenderer instance= new HeatmapRenderer();
	}
	
	
	public static ChartRenderer createRender(ResultSetData data){
		
		ChartRenderer ret=null;
		String type=data.getTitle();
		
		switch(ChartType.valueOf(type.toUpperCase(Locale.ROOT))){
			case CARTESIAN:
				ret=CartesianHolder.instance;
				break;
			case PIE:
				ret=PieHolder.instance;
				break;
			case RADAR:
				ret=RadarHolder.instance;
				break;
			case HEATMAP_CH:
				ret=HeatmapHolder.instance;
				break;
			//these are value for chart type but serie config
			case LINE:
			case AREA:
			case SCATTER:
			case COLUMN:
			case BAR:
			case AREASTACKED:
			case COLUMNSTACKED:{
				// Here the title names a series style rather than a chart type, so it is stored as
				// the series titles and the cartesian renderer is returned.
				data.setSeriesTitles(type);
				ret=CartesianHolder.instance;
				break;
			}
				
			
		}
				
		return ret;
		
	}
	
	
	
}
