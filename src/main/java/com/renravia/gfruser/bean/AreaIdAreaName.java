/*
 * Pairs the AddAreaId and AddAreaName strings. The only constructor takes both values, so there is
 * no no-argument form.
 */
package com.renravia.gfruser.bean;

public class AreaIdAreaName {
   /**
    * Package-private fields, so other classes in the bean package can read them directly.
    */
   String AddAreaId;
   String AddAreaName;

    public String getAddAreaId() {
        return AddAreaId;
    }

    public void setAddAreaId(String addAreaId) {
        AddAreaId = addAreaId;
    }

    public String getAddAreaName() {
        return AddAreaName;
    }

    public void setAddAreaName(String addAreaName) {
        AddAreaName = addAreaName;
    }

    public AreaIdAreaName(String addAreaId, String addAreaName) {
        AddAreaId = addAreaId;
        AddAreaName = addAreaName;
    }
}
