/*
 * Builds an OLAP Catalog from a Schema XML document by mapping each element's full path to a
 * SchemaTag and adding a model object for it. Elements are attached to whichever cube, dimension
 * or hierarchy was added last, so the tree depends on document order: a Hierarchy joins the most
 * recent Dimension, and a Level joins that dimension's most recent Hierarchy. Parsing happens in
 * the constructor, and getSchema returns the result afterwards.
 */
package talverix.android.soap.parsers;

import talverix.android.market.R;
import talverix.android.olap.Catalog;
import talverix.android.olap.Cube;
import talverix.android.olap.Dimension;
import talverix.android.olap.Hierarchy;
import talverix.android.olap.Measure;
import talverix.android.olap.Member;
import talverix.android.soap.SoapInvoker;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX parser for olap schema metadata.
 */
public class SchemaParser extends BaseSoapParser {

	/**
	 * Null until the /Schema start tag is seen; stays null when no content was given.
	 */
	private Catalog schema;

	public SchemaParser(SoapInvoker soap, InputStream content) throws IOException, ParserConfigurationException, SAXException {
		// Elements before Schema are ignored, so paths begin with "/Schema".
		super( soap, "Schema" );

		SAXParserFactory spf=SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser p=spf.newSAXParser();

		// A null stream leaves schema null and sets no fault.
		if( content!=null ) {
	    		if(soapContext.getListener()!=null)
				soapContext.getListener().showStatus(
					soapContext.getContext().getString( R.string.message_wait ),
				    	soapContext.getContext().getString( R.string.message_parsing_obj )
    				);
			try {
				p.parse(content, this);
			} finally {
				content.close();
			}
		}
	}

	public Catalog getSchema(){
		return this.schema;
	}

	/**
	 * Each constant carries the full slash-separated path of local names that startElement builds,
	 * e.g. Dimension inside Cube inside Schema gives "/Schema/Cube/Dimension".
	 */
	public enum SchemaTag {
		TAG_SCHEMA						( "/Schema" ),
		TAG_SCHEMA_CUBE					( "/Schema/Cube" ),
		TAG_SCHEMA_DIMENSION				( "/Schema/Dimension" ),
		TAG_SCHEMA_DIMENSION_HIERARCHY			( "/Schema/Dimension/Hierarchy" ),
		TAG_SCHEMA_DIMENSION_HIERARCHY_LEVEL		( "/Schema/Dimension/Hierarchy/Level" ),
		TAG_SCHEMA_CUBE_DIMENSION			( "/Schema/Cube/Dimension" ),
		TAG_SCHEMA_CUBE_DIMENSION_HIERARCHY		( "/Schema/Cube/Dimension/Hierarchy" ),
		TAG_SCHEMA_CUBE_DIMENSION_HIERARCHY_LEVEL	( "/Schema/Cube/Dimension/Hierarchy/Level" ),
		TAG_SCHEMA_CUBE_MEASURE				( "/Schema/Cube/Measure" ),
		TAG_SCHEMA_CUBE_CALCULATED_MEMBER		( "/Schema/Cube/CalculatedMember" );

		private String path;
		SchemaTag(String path) {
			this.path = path;
		}

	}

	/**
	 * Shared by all instances and filled once by the static block below, so lookups need no
	 * per-parse setup.
	 */
	static HashMap tagLookup = new HashMap();
	static {
		for(SchemaTag tag : SchemaTag.values())
			tagLookup.put(tag.path, tag );
	}

	@Override
	public void startElement(String namespaceURI, String lname, String qname, Attributes attrs) throws SAXException {
		super.startElement(namespaceURI, lname, qname, attrs);
		if(handleErrorStart(lname))
			return;
		if(currentPath==null)
			return;
		SchemaTag tag = (SchemaTag) tagLookup.get( currentPath );

		// Unknown paths are logged and skipped; their descendants get longer unknown paths and are
		// skipped too.
		if(tag==null) {
			reportUnexpectedStart();
			clearText();
			return;
		}

		switch( tag ) {
			case TAG_SCHEMA: // /Schema
		    	schema = new Catalog(
		    		(String)attributes.get( "name" ),
		    		(String)attributes.get( "disabled" ),
		    		(String)attributes.get( "error" ),
		    		(String)attributes.get( "warning" )
	    		);
				break;
			case TAG_SCHEMA_CUBE: // /Schema/Cube
				schema.addCube(
		    		new Cube(
	    		        ((String)attributes.get( "name" )),
		    			((String)attributes.get( "disabled" ))
		    		)
				);
				break;
			case TAG_SCHEMA_DIMENSION: // /Schema/Dimension
				schema.addDimension( new Dimension( ((String)attributes.get( "name" )) ) );
				break;
			case TAG_SCHEMA_DIMENSION_HIERARCHY: // /Schema/Dimension/Hierarchy
				// A Hierarchy seen before any Dimension would find no last dimension, so the
				// document must declare the Dimension first.
				schema.getLastDimension().addHierarchy(
	    		    new Hierarchy( schema.getLastDimension(), ((String)attributes.get("name")) )
				);
				break;
			case TAG_SCHEMA_DIMENSION_HIERARCHY_LEVEL: // /Schema/Dimension/Hierarchy/Level
				schema.getLastDimension().getLastHierarchy().addMember(
				    new Member(
				        schema.getLastDimension().getLastHierarchy(),
				        ((String)attributes.get("name"))
				    )
				);
				break;
			case TAG_SCHEMA_CUBE_MEASURE: // /Schema/Cube/Measure
				schema.getLastCube().addMeasure( new Measure( ((String)attributes.get( "name" )) ) );
				break;
			// Calculated members are stored as Measure objects in the same list as ordinary
			// measures.
			case TAG_SCHEMA_CUBE_CALCULATED_MEMBER: // /Schema/Cube/CalculatedMember
				schema.getLastCube().addMeasure( new Measure( ((String)attributes.get( "name" )) ) );
				break;
			case TAG_SCHEMA_CUBE_DIMENSION: // /Schema/Cube/Dimension
		        schema.getLastCube().addDimension( new Dimension(((String)attributes.get("name"))) );
				break;
			case TAG_SCHEMA_CUBE_DIMENSION_HIERARCHY: // /Schema/Cube/Dimension/Hierarchy
				schema.getLastCube().getLastDimension().addHierarchy(
	    		    new Hierarchy( schema.getLastCube().getLastDimension(), ((String)attributes.get("name")) )
				);
				break;
			case TAG_SCHEMA_CUBE_DIMENSION_HIERARCHY_LEVEL: // /Schema/Cube/Dimension/Hierarchy/Level
			    schema.getLastCube().getLastDimension().getLastHierarchy().addMember(
				    new Member(
				        schema.getLastCube().getLastDimension().getLastHierarchy(),
				        ((String)attributes.get("name"))
				    )
				);
				break;
			// Every constant has its own case, so this branch is only reached if constants are
			// added without a case.
			default: // no handler for tag, log warning
				reportUnhandledStart();
		}
		clearText(); // reset node text
	}

    @Override
	public void endElement(String namespaceURI, String lname, String qname) throws SAXException {
		super.endElement(namespaceURI, lname, qname);
		if(handleErrorEnd(lname))
			return;
		if(currentPath==null)
			return;
		SchemaTag tag = (SchemaTag) tagLookup.get( currentPath );

		if(tag==null) {
			reportUnexpectedEnd();
			clearText();
			return;
		}

		// Only container tags close silently; the end of Level, Measure and CalculatedMember
		// reaches default and logs a warning.
		switch( tag ) {
			case TAG_SCHEMA:
			case TAG_SCHEMA_CUBE:
			case TAG_SCHEMA_DIMENSION:
			case TAG_SCHEMA_DIMENSION_HIERARCHY:
			case TAG_SCHEMA_CUBE_DIMENSION:
			case TAG_SCHEMA_CUBE_DIMENSION_HIERARCHY:
				break;
			default:
				reportUnhandledEnd();
		}
		clearText(); // reset node text
	}

}
