/*
 * Binds the memberoption element through the Simple XML framework; unknown children are ignored,
 * and each of the three fields stays null when its element is absent. The flag values remain text,
 * so callers must compare them as strings.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "memberoption", strict = false)
public class MemberOption implements Serializable {
    @Element(name = "is_special", required = false)
    private String is_special;
    @Element(name = "honor_point", required = false)
    private String honor_point;
    @Element(name = "is_info", required = false)
    private String is_info;

    public String getIs_special() {
        return is_special;
    }

    public void setIs_special(String is_special) {
        this.is_special = is_special;
    }

    public String getIs_info() {
        return is_info;
    }

    public void setIs_info(String is_info) {
        this.is_info = is_info;
    }

    /**
     * No setter exists for honor_point, so its value only ever comes from parsing.
     */
    public String getHonor_point() {
        return honor_point;
    }
}
