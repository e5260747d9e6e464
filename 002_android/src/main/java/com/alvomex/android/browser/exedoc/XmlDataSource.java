/*
 * An XML document bound to an ID and loaded on demand from a variable, an asset, a stored blob, a
 * class resource or a network request, then parsed with the platform DOM parser. Listeners
 * subscribe through prepare and are kept in observers. isAlive drops the cached document and
 * prunes dead observers, so the next loadDocument reads the source again. applyXPath edits matched
 * nodes in place. onValuesChanged records the lists this source joined, so release can remove it
 * from them.
 */
package com.alvomex.android.browser.exedoc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.alvomex.android.browser.element.Element;
import com.alvomex.android.browser.players.PlayerConstants;

public final class XmlDataSource extends StyleNode implements VariableListener {
	
	/**
	 * Cached parse result; while it is null, loadDocument tries to load the source again.
	 */
	Document document;
	private Vector observers;
	private Vector parents;

	/**
	 * The first source created becomes controller.defaultDocument; a later source with the same ID
	 * replaces the earlier one in documents.
	 */
	public XmlDataSource(ExeDocController controller, String id) {
		super (controller, "XmlData");
		
		setAttribute("ID", id);
		
		if (controller.documents == null) {
			controller.documents = new Hashtable(1);
			controller.defaultDocument = this;
		}
		controller.documents.put(id, this);
		
		observers = new Vector(2);
	}
	
	private void pruneObservers() {
		// Walks backwards so a removal does not skip the next element. Listeners that are null,
		// not alive, or throw NullPointerException are removed; other exceptions leave them in
		// place.
		for (int i = observers.size() - 1; i >= 0; i--) {
			try {
				VariableListener action = (VariableListener) observers.elementAt(i);
				if (action == null || !action.isAlive())
					observers.removeElementAt(i);
			} catch (NullPointerException e) {
				e.printStackTrace();
				observers.removeElementAt(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void release() {
		// Removes this source from every observer list it joined through onValuesChanged.
		if (parents != null) {
			for (int i = 0; i < parents.size(); i++) {
				Vector parent = (Vector) parents.elementAt(i);
				parent.removeElement(this);
			}
			parents.removeAllElements();
			parents = null;
		}
		super.release();
	}
	
	@Override
	public final void prepare(VariableListener listener) {
		if (listener != null && !observers.contains(listener)) {
			observers.addElement(listener);
			listener.onValuesChanged(observers);
		}
	}
	
	@Override
	public final boolean isAlive() {
		// Always reports alive. Clearing document forces a reload on the next loadDocument.
		document = null;

		if (observers.size() > 0) {
			pruneObservers();
		}

		return true;
	}
	
	protected final void parseStream(InputStream in) {
		
		if (in != null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// keep external entities out of loaded documents
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// feature not supported by this parser
				}
				// A parse failure is printed and leaves document as it was.
				document = factory.newDocumentBuilder().parse(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void onDetached() {}
	
	/**
	 * Mode 0 appends value to each matched node, 1 replaces it and 2 drops its last character;
	 * other modes change nothing. Observers are pruned only when at least one node matched.
	 */
	protected final void applyXPath(String xpath, String value, int mode) {
		xpath = resolveVariables(xpath, (VariableListener)null);
		xpath = resolveIndex(xpath, (VariableListener)null);
		value = evaluate(value, (VariableListener)null, (Element) null);
		
		final Document doc = loadDocument((VariableListener)null);
		
		final XPath xp = XPathFactory.newInstance().newXPath();
		
		try {
			final NodeList nodeList = (NodeList) xp.evaluate(xpath, doc, XPathConstants.NODESET);
			if (nodeList != null) {
				int len = nodeList.getLength();
				if (len > 0) {
					for (int index = 0; index < len; index++) {
						final Node node = nodeList.item(index);
						
						String currentText = node.getTextContent();
						
						switch (mode) {
							case 0: // append
								node.setNodeValue(currentText + value);
								break;
								
							case 1: // replace
								node.setNodeValue(value);
								break;
								
							case 2: // remove last character
								int textLength = currentText.length();
								if (textLength > 0) {
									node.setNodeValue(currentText.substring(0, (textLength - 1)));
								}
								break;
								
							default:
								break;
						}
					}
					
					pruneObservers();
				}
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}
	
	public final Document loadDocument(VariableListener listener) {
		
		if (document == null) {
			InputStream in = null;
			
			String fileName = getAttribute("FileName");
			fileName = fileName.trim();
			
			// 'resource:/$name' or 'Res/$name' reads the XML text from the variable named after
			// the prefix. A missing or empty value leaves the stream null.
			if (fileName.startsWith("resource:/$") || fileName.startsWith("Res/$")) {
				int value = "resource:/$".length();
				if (!fileName.startsWith("resource:/$"))
					value = "Res/$".length();
					
				String var = context.getVariableValue(fileName.substring(value), this);
				
				if (var != null && !var.equals("")) {
					try {
						in = new ByteArrayInputStream(var.getBytes());
					} catch (Exception e) {
						
						e.printStackTrace();
						in = null;
					}
				}
			} else if (fileName.startsWith("resource:/") || fileName.startsWith("Res/")) {
				
				// Other 'resource:/' or 'Res/' names open the asset path after the first slash, so
				// 'Res/data.xml' opens 'data.xml'.
				int value = fileName.indexOf('/');
				
				in = context.openAsset(fileName.substring(value + 1));
			}
			
			// If there is still no stream and PlayerConstants.enabled is set, the name is tried as
			// a resource id for a stored blob.
			if (PlayerConstants.enabled && in == null) {
				int res = evalInt(fileName, this);
				if (res != -1) {
					byte[] blob = ExeDocController.loadBlob(res);
					if (blob != null) {
						try {
							in = new ByteArrayInputStream(blob);
						} catch (Exception e) {
						}
					}
				}
			}
			
			// Last resort: the evaluated name is loaded as a class-path resource after
			// 'resource:'. For http, https and btspp addresses with a listener given, it is passed
			// to eventHelper.requestDocument instead, which leaves the stream null, so this call
			// returns without a document.
			if (in == null) {
				fileName = evaluate(fileName, this, (Element) null);
				if (fileName.startsWith("resource:")) {
					fileName = fileName.substring("resource:".length());
					in = getClass().getResourceAsStream(fileName);
				} else {
					if (fileName.startsWith("Res/")) {
						fileName = context.resolveRelativePath(fileName);
					}
					if (fileName.startsWith("http://")
							|| fileName.startsWith("https://")
							|| fileName.startsWith("btspp://")) 
					{
						try {
							if (context.eventHelper == null)
								context.initHelper();
							if (listener != null) {
								listener.onDetached();
								context.eventHelper.requestDocument(this, listener, fileName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			parseStream(in);
			
			// The stream is closed after parsing, and close failures are ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		return document;
	}
	
	@Override
	public final void onValuesChanged(Vector parent) {
		// Records a list this source was added to, so release can remove it; a list reported twice
		// is recorded twice.
		if (parents == null) {
			parents = new Vector();
		}
		parents.addElement(parent);
	}
}
