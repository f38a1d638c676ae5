/*
 * Two parallel stacks hold the open list tags and their counters; both are pushed when a list
 * opens and popped when it closes. Each opening li writes a bullet or number, indented by one tab
 * per enclosing list beyond the first.
 */
package indonesia.flight.util;

import android.text.Editable;
import android.text.Html;

import java.util.Vector;

import org.xml.sax.XMLReader;

// Renders nested ul/ol lists, keeping one item counter per open list.
public class NestedListTagHandler implements Html.TagHandler {

    /**
     * The number just written for the latest ordered item; read only inside appendItemMarker.
     */
    private int currentIndex = 0;
    private Vector <String> listTags = new Vector<String>();
    private Vector <Integer> listCounters = new Vector<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {
        if(tag.equals("ul") || tag.equals("ol"))
        {
            if(opening)
            {
                // Both stacks grow and shrink together, so their sizes always equal the current
                // nesting depth.
                listTags.add(listTags.size(), tag);
                listCounters.add(listCounters.size(), 0);
            }
            else
            {
                listTags.removeElementAt(listTags.size()-1);
                listCounters.removeElementAt(listCounters.size()-1);
            }
        }
        else if(tag.equals("li") && opening)
        {
            appendItemMarker(output);
        }
    }

    private void appendItemMarker(Editable output)
    {
        if(listTags.lastElement().equals("ul"))
        {
            // A newline goes before every marker except at the very start of the output.
            if (output.length() != 0)
                output.append("\n");
            // Depth minus one tabs: a top-level list gets none, and a list inside it gets one.
            for(int i=1;i<listCounters.size();i++)
                output.append("\t");
            output.append("\u2022 ");
        }
        else if(listTags.lastElement().equals("ol"))
        {
            currentIndex = listCounters.lastElement()+1;
            if (output.length() != 0)
                output.append("\n");
            for(int i=1;i<listCounters.size();i++)
                output.append("\t");
            output.append(currentIndex +". ");
            // The top counter is replaced with the new number, so the next item in this list
            // continues from it, while an outer ol keeps its own count. Example: an ol with two
            // items and then a nested ol gives "1. ", "2. ", then tab plus "1. ".
            listCounters.removeElementAt(listCounters.size()-1);
            listCounters.add(listCounters.size(), currentIndex);
        }
    }
}
