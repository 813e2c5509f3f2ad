/*
 * Reads an XML configuration held in shared static state, either a file or a string, and returns
 * text found at an XPath expression or a value looked up by attribute. Each public read builds its
 * own DOM parser with external entities and external DTD loading turned off, parses the source,
 * then queries or walks the tree. The file source wins over the string source, and both are set
 * through static setters or the constructor, so every caller in the JVM shares one source. The
 * lookup by attribute passes its result back through the static field risultato.
 */
package it.jalsanor.commons;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Config {
    /**
     * Static, so the constructor and setFileXml replace the one file seen by every caller; while
     * it is non-null, xmlString is ignored.
     */
    protected static File xmlFile;
    protected static String xmlString;
	static Logger logger = Logger.getLogger(Config.class);
	/**
	 * Written by listNodes and reset by leggiDescrizione; as the walk runs to the end, the last
	 * match in document order is the one kept.
	 */
	static String risultato;

	public Config(File xmlFile) {
			super();
			this.xmlFile = xmlFile;
		}

	// Blocca la risoluzione di entità esterne e DTD esterne durante il parsing
	private static void disabilitaEntitaEsterne(DocumentBuilderFactory builderFactory) {
		try {
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			logger.error("Errore:" + e.getMessage());
		}
	}

	/**
	 * The XPath must select elements, since each hit is cast to Element; for each one, only its
	 * direct text children are collected, so <a>x<b>z</b>y</a> yields "x" and "y" but not "z".
	 */
	public static Vector getElemento(String xpath) {
		logger.info(" getElemento ");
		Vector retVal = null;
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			builderFactory.setValidating(false);
			// Must run before newDocumentBuilder so the parser is created with these features.
			disabilitaEntitaEsterne(builderFactory);
			DocumentBuilder builder = null;
			try {
				builder = builderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				logger.error("Errore:" + e.getMessage());
			}
			Document xmlDoc = null;
			try {
				if (xmlFile != null) {
					xmlDoc = builder.parse(xmlFile);
				} else if (xmlString != null) {
					xmlDoc = builder.parse(new InputSource(new StringReader(xmlString)));
				}
			} catch (SAXException e) {
				logger.error("Errore:" + e.getMessage());
				// Parse and read failures are logged and rethrown unchecked, so callers get an
				// exception rather than null.
				throw new IllegalArgumentException(e);
			} catch (IOException e) {
				logger.error("Errore:" + e.getMessage());
				throw new UncheckedIOException(e);
			}

			try {
				// When neither source is set, xmlDoc is null and the call receives a null context
				// node.
				NodeList nodelist = org.apache.xpath.XPathAPI.selectNodeList(xmlDoc, xpath);
				retVal = new Vector();
				for (int i = 0; i < nodelist.getLength(); i++) {
					Element elem = (Element) nodelist.item(i);
					NodeList nd = elem.getChildNodes();
					// An element with no children adds nothing; the two branches cover several
					// children and a single child.
					if (nd.getLength() > 1) {
						for (int j = 0; j < nd.getLength(); j++) {
							Node n = nd.item(j);
							// "#text" is the DOM name of Text nodes, so CDATA sections, named
							// "#cdata-section", are not collected.
							if (n.getNodeName().equalsIgnoreCase("#text") && n.getNodeValue() != null) {
								retVal.add(n.getNodeValue());
							}

						}
					}
					if (nd.getLength() == 1) {
						Node n = nd.item(0);
						if (n.getNodeName().equalsIgnoreCase("#text")) {
							retVal.add(n.getNodeValue());
						}
					}
				}

			} catch (TransformerException e) {
				logger.error("Errore:" + e.getMessage());
			}
			// Null only when the XPath evaluation failed; no matches give an empty vector.
			return retVal;
		}

		/**
		 * Collects (value, tag name) pairs for text children whose parent element name matches any
		 * entry of tags, case-insensitively, then reorders them by tags and keeps only values.
		 * Example: hits <N>x</N> and <C>y</C> with tags {"C","N"} build ["x","N","y","C"],
		 * returned as ["y","x"].
		 */
		public static Vector getElemento(String xpath,String[] tags) {
			Vector retVal = null;
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			builderFactory.setValidating(false);
			disabilitaEntitaEsterne(builderFactory);
			DocumentBuilder builder = null;
			try {
				builder = builderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				logger.error("Errore:" + e.getMessage());
			}
			Document xmlDoc = null;
			try {
				if (xmlFile != null) {
					xmlDoc = builder.parse(xmlFile);
				} else if (xmlString != null) {
					xmlDoc = builder.parse(new InputSource(new StringReader(xmlString)));
				}
			} catch (SAXException e) {
				logger.error("Errore:" + e.getMessage());
				throw new IllegalArgumentException(e);
			} catch (IOException e) {
				logger.error("Errore:" + e.getMessage());
				throw new UncheckedIOException(e);
			}

			try {
				NodeList nodelist = XPathAPI.selectNodeList(xmlDoc, xpath);
				retVal = new Vector();
				for (int i = 0; i < nodelist.getLength(); i++) {
					Element elem = (Element) nodelist.item(i);
					NodeList nd = elem.getChildNodes();
					if (nd.getLength() > 1) {
						for (int j = 0; j < nd.getLength(); j++) {
							Node n = nd.item(j);
							if (n.getNodeName().equalsIgnoreCase("#text") && n.getNodeValue() != null) {
								// A tag listed twice in tags adds the same pair twice.
								for (int k = 0; k < tags.length; k++) {
									if (n.getParentNode().getNodeName().equalsIgnoreCase(tags[k])) {
										retVal.add(n.getNodeValue());
										retVal.add(n.getParentNode().getNodeName());
									}
								}

							}

						}
					}
					if (nd.getLength() == 1) {
						Node n = nd.item(0);
						if (n.getNodeName().equalsIgnoreCase("#text")) {
							for(int k =0;k < tags.length;k++){
							if (n.getParentNode().getNodeName().equalsIgnoreCase(tags[k])) {
								if (n.getNodeValue() != null) {
									retVal.add(n.getNodeValue());
								}
								// Unlike the branch above, the tag name is added even when the
								// value is null.
								retVal.add(n.getParentNode().getNodeName());
							}
							}
						}
					}
				}

				// The result holds values only, in tags order within each block; tag names are
				// dropped.
				return ordinaVettore(retVal,tags);
			} catch (TransformerException e) {
				logger.error("Errore:" + e.getMessage());
				// The selection is the only call that throws this, so retVal is still null here.
				return retVal;
			}
		}

		// Riordina le coppie (valore, tag) secondo l'ordine di tags, a blocchi di tags.length coppie
		private static Vector ordinaVettore(Vector vec,String[] tags){

			Vector newVec = new Vector();
			Vector element = new Vector();
			int sCount = 0;
			// One block is tags.length pairs; with two tags a block is 4 entries.
			int incremento = tags.length * 2 ;
			int k = 0;
			// Only full blocks are read: with 6 entries and a block of 4, entries 0 to 3 are
			// reordered and 4 and 5 are dropped.
			for (int l=0; l + incremento <= vec.size(); l+=incremento){
				int max = l + incremento -1;
				// k advances with l, so this copies exactly the current block.
				for(int i=k;i<=max;i++){
					element.add(vec.get(i));
				}
				Vector newElement = new Vector();
				// Outer loop over tags makes the output follow tags order, not document order.
				for (int count =0;count < tags.length;count++){
					// Steps over the pairs, reading odd positions as tag names; with an unpaired
					// entry these shift and values are compared as tags.
					for(int j=0;j<element.size()-1;j+=2){
						String tag = (String) element.get(j + 1);
						if(tag.equalsIgnoreCase(tags[count])){
							newElement.add(element.get(j));
						}
					}
				}
				for(int i=0;i<newElement.size();i++){
					newVec.add(newElement.get(i));
				}
				// The buffers are reused for the next block, so they must be emptied.
				element.removeAllElements();
				newElement.removeAllElements();
				k+=incremento;
			}

			return newVec;

		}


		public static void setFileXml(File xml) {
			xmlFile = xml;
		}

		/**
		 * Takes effect only while no file is set, because getElemento checks the file first.
		 */
		public static void setStringXml(String strXml) {
			xmlString = strXml;
		}

		/**
		 * Returns the text of a RID element whose parent's first attribute equals valore, or null
		 * when none matches; <X id="5"><RID>t</RID></X> with valore "5" returns "t".
		 */
		public static String leggiDescrizione(String strXml,String valore){
			logger.info(" leggiDescrizione String,String ");
			InputSource source = new InputSource(new StringReader(strXml));
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			builderFactory.setValidating(false);
			disabilitaEntitaEsterne(builderFactory);
			DocumentBuilder builder = null;
			try {
				builder = builderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				logger.error("Errore:" + e.getMessage());
			}
			Document xmlDoc = null;
			try {
				xmlDoc = builder.parse(source);
			} catch (SAXException e) {
				logger.error("Errore:" + e.getMessage());
				throw new IllegalArgumentException(e);
			} catch (IOException e) {
				logger.error("Errore:" + e.getMessage());
				throw new UncheckedIOException(e);
			}
			// Reset so a value from an earlier call is not returned when this document has no
			// match.
			risultato = null;
			listNodes(xmlDoc.getDocumentElement(),valore);
		return risultato;
		}

		public static void listNodes(Node node,String val){
	      String retVal = "";
	      String tipVal = "";
	      String retRis = "";
	      String name = node.getNodeName();
	      NodeList nl = node.getChildNodes();

	      if (nl.getLength() > 0) {
	          for (int l=0; l<nl.getLength(); l++) {
	              Node n = nl.item(l);
	              if (n.getNodeName().equalsIgnoreCase("#text")
	    		  &&  n.getNodeValue() != null) {
	                retVal = n.getNodeValue();
	              }
	          }
	      }
	      // Matches text inside a RID element and compares val with the first attribute of RID's
	      // parent; a parent with no attributes matches nothing.
	      if(node.getNodeName().equals("#text") && node.getParentNode().getNodeName().equals("RID")){
				NamedNodeMap map =node.getParentNode().getParentNode().getAttributes();
					// A null val never matches, since equals with null is false.
					if(map.item(0) != null && map.item(0).getNodeValue().equals(val)){
						risultato =node.getNodeValue();

					}
			}

	      // Depth-first over every child, so recursion depth follows the document's nesting.
	      NodeList list = node.getChildNodes();
	      if (list.getLength() > 0  ) {
	        for (int i=0 ; i < list.getLength(); i++) {
	        	listNodes(list.item(i),val);
	        }

	      }

	}
}
