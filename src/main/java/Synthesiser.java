/*
 * Parses an XML file and builds arrays of Parameter, Label and Graphic objects, one per parameter,
 * label and graphic element found anywhere under the root, in document order. All parsing happens
 * in the constructor, which then prints the root element name and the three counts. Read errors
 * surface as IOException; parser setup or syntax errors are printed and rewrapped as an
 * IOException carrying only the message.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Synthesiser {
    private Parameter[] parameters;
    private Label[] labels;
    private Graphic[] graphics;
    
    public Synthesiser(File f) throws IOException {
	Document doc = null;
	try {
	    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	    // Do not resolve external entities or DTDs
	    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    dbFactory.setExpandEntityReferences(false);
	    // If the factory lacks support for any of these features, setFeature throws before parsing
	    // starts and the constructor reports it as an IOException.
	    DocumentBuilder dbBuilder = dbFactory.newDocumentBuilder();
	    try (FileInputStream fis = new FileInputStream(f)) {
		doc = dbBuilder.parse(fis);
	    }
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new IOException(e.getMessage());
	}
	
	Element docElement = doc.getDocumentElement();
	String nodeName = docElement.getNodeName();
	System.out.println("I have a "+nodeName);
	
	// getElementsByTagName searches all descendants, not only direct children, so nested parameter
	// elements are counted too.
	NodeList nl = docElement.getElementsByTagName("parameter");
	parameters = new Parameter[nl.getLength()];
	for (int i = 0; i < nl.getLength(); i++) {
	    parameters[i] = this.parseParameter((Element) nl.item(i));
	}
	
	nl = docElement.getElementsByTagName("label");
	labels = new Label[nl.getLength()];
	for (int i = 0; i < nl.getLength(); i++) {
	    labels[i]=this.parseLabel((Element) nl.item(i));
	}

	nl = docElement.getElementsByTagName("graphic");
	graphics = new Graphic[nl.getLength()];
	for (int i = 0; i < nl.getLength(); i++) {
	    graphics[i]=this.parseGraphic((Element) nl.item(i));
	}

	System.out.println(labels.length+" labels");
	System.out.println(parameters.length+" parameters");
	System.out.println(graphics.length+" graphics");
    }
    
    public Parameter parseParameter(Element e) {
	Parameter p = new Parameter();
	e.getAttributes().getNamedItem("name");
	return p;
    }
    
    public Label parseLabel(Element e) {
	Label l = new Label();
	return l;
    }
    
    public Graphic parseGraphic(Element e) {
	Graphic g = new Graphic();
	return g;
    }

    public static void main(String[] args) throws IOException {
	// Reads vz10m.xml from the working directory.
	new Synthesiser(new File("vz10m.xml"));
    }
    
}
