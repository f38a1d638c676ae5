/*
 * Adds text markers for li tags while Html.fromHtml parses a string. It uses the most recent ul or
 * ol tag seen and one item number shared by all ordered lists.
 */
package indonesia.flight.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ListItemTagHandler implements Html.TagHandler {
    boolean first = true;
    String parent = null;
    int index = 1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(tag.equals("ul")) parent="ul";
        else if(tag.equals("ol")) parent="ol";
        // first flips on every li call, so the marker is written once per item, on the first of
        // its two calls. index never resets, so a second ol continues the count.
        if(tag.equals("li")){
            if(parent.equals("ul")){
                if(first){
                    output.append("\n\t\u2022");
                    first= false;
                }else{
                    first = true;
                }
            }
            else{
                if(first){
                    output.append("\n\t"+index +". ");
                    first=false;
                    index++;
                }else{
                    first = true;
                }
            }
        }
    }
}
