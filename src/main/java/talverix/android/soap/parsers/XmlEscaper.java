package talverix.android.soap.parsers;

public class XmlEscaper
{
	/**
	 * Must stay index-aligned with entityChars: entityNames[i] is replaced by entityChars[i].
	 */
	static String [] entityNames = { 
		"&amp;", //    0 -> &
		"&quot;",//    1 -> "  
		"&apos;",//    2 -> '  
		"&lt;",  //    3 -> <  
		"&#xd;",  //    4 -> CR
		"&gt;",  //    5 -> >  
		"&#10;"   //    6 -> LF
		};
		
	static char[] entityChars  = {
			'&', //    0 -> &
			'\"',//    1 -> "  
			'\'',//    2 -> '  
			'<', //    3 -> <
			'\r',//	  4 -> CR  
			'>', //    5 -> >
			'\n'}; // 6 -> LF
	
	
	/**
	 * Replaces the entity references in entityNames by their characters
	 */
	public static String escape( String s )
	{
		// Null and empty input both give "".
		if ( s==null || s.length()==0 ) 
			return "";
		
		String retValue = s;
		
		// The pre-scan lets input with none of the listed references come back unchanged.
		boolean hasEntities=false;
		
		for(int i=0; i< entityNames.length;i++)
		{
			if( s.indexOf( entityNames[i] ) >=0 ){
				hasEntities=true;
				break;
			}
		}
		
		if(hasEntities)
			for(int i=entityNames.length-1;i>=0;i--)
			{
				if( retValue.indexOf( entityNames[i] ) >=0 ){
					
					char[] cs =  {entityChars[i]};
					
					String c = new String( cs );
					
					retValue = replaceAll( retValue,entityNames[i], c );
				}
			}
			
		return retValue; 
	}
	
	
	
	/**
	 * Example: replaceAll("a&lt;b&lt;", "&lt;", "<") gives "a<b<". Scanning resumes after each
	 * match, so inserted text is never rescanned. The pattern must be non-empty or the loop never
	 * ends.
	 */
	private static String replaceAll(String s, String pattern, String replacement) 
	{
		StringBuilder builder = new StringBuilder(s.length() + replacement.length() * 5);
		
	    int last = 0;
	    
	    while (true) 
	    {
	        int next = s.indexOf(pattern, last);
	        
	        if (next < 0) 
	            return builder.append(s.substring(last)).toString();
	        
	        builder.append(s.substring(last, next));
	        builder.append(replacement);
	        last = next + pattern.length();
	    }
	}
		
		
}
