/*
 * Collects the top_data entries that appear directly under top_list into a list, which starts
 * empty so that size() and setTop_data work before any parse.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "top_list", strict = false)
public class TopList implements Serializable {
    @ElementList(inline = true, name = "top_data", required = false)
    private List<TopData> top_data = new ArrayList<TopData>();

    public List<TopData> getTop_data() {
        return top_data;
    }

    public int size(){
        // Guards against the list having been set to null, reporting 0 in that case.
        if(this.top_data != null){
            return this.top_data.size();
        }else{
            return 0;
        }
    }

    // Appends the entry instead of replacing the list
    public void setTop_data(TopData top_data) {
        // Adding the same entry twice stores it twice; duplicates are not filtered.
        this.top_data.add(top_data);
    }
}
