/*
 * An XML data source registered on the document by ID, whose DOM is loaded lazily and cached. It
 * can come from a variable's text, an asset, a resource id, a classpath resource, or a remote
 * request. Panels register as listeners and are told to refresh when the DOM changes through XPath
 * edits or invalidation. The document also tracks which listener lists it belongs to, so release
 * removes it from all of them.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.players.PlayerConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlDocument extends ExecElement implements ContentCallback {
	Document document2;
	private Vector listeners;
	private Vector parents;

	public XmlDocument(ExeDocController canvas, String id) {
		super(canvas, "XmlData");
		this.setAttribute("ID", id);
		// The document-wide table is created by the first XmlDocument, which also becomes the
		// active one. A later document with the same ID replaces the earlier entry.
		if (this.document.documents == null) {
			this.document.documents
					= new Hashtable(1);
			this.document.activeDocument = this;
		}
		this.document.documents.put(id, this);
		this.listeners = new Vector(2);
	}

	@Override
	public final void release() {
		int count;
		int i = 0;
		// Each vector given to setItems holds this document. Removing it from each one prevents
		// stale notifications after release.
		if (this.parents != null) {
			count = this.parents.size();
			while(i < count) {
				((Vector)this.parents.elementAt(i)).removeElement(this);
				++i;
			}
			this.parents.removeAllElements();
			this.parents = null;
		}
		super.release();
	}

	@Override
	public final void prepare(ContentCallback panel) {
		// The panel receives this list so it can unregister itself. A null or already registered
		// panel is ignored.
		if (panel != null && !this.listeners.contains(panel)) {
			this.listeners.addElement(panel);
			panel.setItems(this.listeners);
		}
	}

	/**
	 * Operation 0 appends the value to each matched node's text, 1 replaces it, and 2 removes the
	 * last character (empty text is left alone). The path has its variables and index resolved,
	 * and the value is evaluated, before use. Listeners are notified only when at least one node
	 * matched.
	 */
	protected final void applyXPathEdit(String path, String value, int operation) {
		NodeList configNodes;
		int nodeCount;
		String xpathStr = this.resolveVariables(path, null);
		xpathStr = this.resolveIndex(xpathStr, null);
		String value2 = this.resolveExpression(value, null, null);
		Document configDoc = this.loadDocument((ContentCallback)null);
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		try {
			configNodes = (NodeList)xpath.evaluate(xpathStr, configDoc, XPathConstants.NODESET);
		}
		catch (XPathExpressionException e) {
			e.printStackTrace();
			return;
		}
		if (configNodes != null && (nodeCount = configNodes.getLength()) > 0) {
			for (int i = 0; i < nodeCount; ++i) {
				Node currentNode = configNodes.item(i);
				String newValue = value2;
				String oldValue = currentNode.getTextContent();
				switch (operation) {
					case 0: {
						// String.valueOf turns a null text content into "null" before appending.
						currentNode.setTextContent(String.valueOf(oldValue) + newValue);
						break;
					}
					case 1: {
						currentNode.setTextContent(newValue);
						break;
					}
					case 2: {
						int length;
						if ((length = oldValue.length()) > 0) {
							currentNode.setTextContent(oldValue.substring(0, length - 1));
							break;
						}
					}
				}
			}
			this.notifyListeners();
		}
	}

	private void notifyListeners() {
		ContentCallback panel ;
		int count = this.listeners.size();
		// Iterates backwards so that removing index i does not shift entries still to be visited.
		// A panel stays only while isLoaded() returns true. A null panel, a false result or a
		// NullPointerException removes it, while other exceptions keep it.
		for (int i = count - 1; i >= 0; --i) {
			try {
				if ((panel = (ContentCallback)this.listeners.elementAt(i)) != null && panel.isLoaded())
					continue;
				this.listeners.removeElementAt(i);
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				this.listeners.removeElementAt(i);
			}
			catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
	}

	public final Document loadDocument(ContentCallback child) {
		// Sources are tried in order until a stream exists. For example, "Res/$feed" reads the
		// text of variable "feed", and "Res/data.xml" opens asset "data.xml" (the text after the
		// first '/', char 47).
		if (this.document2 == null) {
			String filePath;
			int resId;
			byte[] tmpBytes;
			InputStream inputStream = null;
			filePath = this.getAttribute("FileName").trim();
			if (filePath.startsWith("resource:/$") || filePath.startsWith("Res/$")) {
				int lookAhead = 0;
				lookAhead = filePath.startsWith("resource:/$") ? "resource:/$".length() : "Res/$".length();
				String varName = filePath.substring(lookAhead);
				String value = this.document.getVariableValue(varName, this);
				if (value != null && !value.equals("")) {
					try {
						// The variable's text is encoded with the platform default charset.
						inputStream = new ByteArrayInputStream(value.getBytes());
					}
					catch (Exception e) {
						e.printStackTrace();
						inputStream = null;
					}
				}
			} else if (filePath.startsWith("resource:/") || filePath.startsWith("Res/")) {
				String assetPath = filePath.substring(filePath.indexOf(47) + 1);
				inputStream = this.document.openAsset(assetPath);
			}
			// The resource id route is used only when enabled in PlayerConfig and when the file
			// name evaluates to an id other than -1.
			if (PlayerConfig.resourceIdsEnabled && inputStream == null && (resId = this.evaluateInt(filePath, this)) != -1 && (tmpBytes = ExeDocController.readResource(resId)) != null) {
				try {
					inputStream = new ByteArrayInputStream(tmpBytes);
				}
				catch (Exception e) {
				}
			}
			if (inputStream == null) {
				String resourceStr;
				if ((resourceStr = this.resolveExpression(filePath, this, null)).startsWith("resource:")) {
					String resPath = resourceStr.substring("resource:".length());
					inputStream = this.getClass().getResourceAsStream(resPath);
				} else {
					if (resourceStr.startsWith("Res/")) {
						resourceStr = this.document.resolveDocPath(resourceStr);
					}
					// Remote sources are requested asynchronously through the document history,
					// which is created on demand. This happens only when a child callback is
					// given, which is released first. No stream is opened, so null is returned for
					// now.
					if (resourceStr.startsWith("http://") || resourceStr.startsWith("https://") || resourceStr.startsWith("btspp://")) {
						try {
							if (this.document.history == null) {
								this.document.createHistory();
							}
							if (child != null) {
								child.release2();
								this.document.history.requestDocument(this, child, resourceStr);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// A null stream leaves document2 null, so the next call tries every source again.
			this.parseStream(inputStream);
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException e) {
				}
			}
		}
		return this.document2;
	}

	/**
	 * External general and parameter entities and external DTD loading are switched off before
	 * parsing. On any parse failure the error is logged and the cached DOM is left unchanged.
	 */
	protected final void parseStream(InputStream inputStream) {
		if (inputStream != null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
				disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
				disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
				DocumentBuilder builder = factory.newDocumentBuilder();
				this.document2 = builder.parse(inputStream);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			// A parser that does not support a feature rejects it with
			// ParserConfigurationException, which is ignored, so parsing still goes ahead.
			factory.setFeature(feature, false);
		}
		catch (ParserConfigurationException e) {
		}
	}

	/**
	 * Drops the cached DOM so the next load reads the source again, then notifies this document's
	 * own listeners. Returning true keeps it registered when it listens to another source.
	 */
	public final boolean isLoaded() {
		this.document2 = null;
		if (this.listeners.size() > 0) {
			this.notifyListeners();
		}
		return true;
	}

	/**
	 * Does nothing, so a remote reload has no state here to clear.
	 */
	public final void release2() {
	}

	/**
	 * Records a listener list that contains this document, for removal in release().
	 */
	public final void setItems(Vector items) {
		if (this.parents == null) {
			this.parents = new Vector();
		}
		this.parents.addElement(items);
	}
}
