import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
* Helpers to find the child elements of a DOM element by name.
*/
public class XMLUtils
{
	// The first child element with the given name, or null
	public static Element getNamedChild(Element parent, String name)
	{
		Element[] children = getNamedChildren(parent, name);
		if(children.length > 0)
			return children[0];
		return null;
	}

	// All child elements with the given name, an empty array when there are none
	public static Element[] getNamedChildren(Element parent, String name)
	{
		Vector help = new Vector();
		NodeList nodes = parent.getChildNodes();
		for(int i=0;i<nodes.getLength();i++)
		{
			Node node = nodes.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name))
				help.add(node);
		}
		Element[] children = new Element[help.size()];
		for(int i=0;i<help.size();i++)
			children[i] = (Element)help.elementAt(i);
		return children;
	}
}
