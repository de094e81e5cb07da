/*
 * Holds the home page's area id and name and two lists of banner image URLs. It also defines two
 * static nested types: one for hot-selling goods with a current and an original price, and one for
 * side dishes with a single price. The outer class has no fields of either nested type.
 */
package com.renravia.gfruser.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * Home page data (home/index): current area and banners; the goods beans are the home adapters' rows.
 */
public class HomeIndexData {
    private int areaId;
    private String areaName;
    /**
     * bannerUrl and bottomBannerUrl are separate lists. The getters return them as stored, so
     * either one is null if it was never assigned.
     */
    private List<String> bannerUrl;
    private List<String> bottomBannerUrl;

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<String> getBannerUrl() {
        return bannerUrl;
    }

    public List<String> getBottomBannerUrl() {
        return bottomBannerUrl;
    }

    /**
     * Hot-selling goods.
     */
    public static class HotSoldGoodsBean {
        private List<GoodsDTOSBean> goodsDTOS;

        /**
         * A hot-selling goods item.
         */
        public static class GoodsDTOSBean {
            private String gname;
            private String pic;
            private BigDecimal price;
            /**
             * originalPrice is held beside price. Compare BigDecimal values with compareTo, not
             * equals, because equals also checks scale.
             */
            private BigDecimal originalPrice;

            public String getGname() {
                return gname;
            }

            public String getPic() {
                return pic;
            }

            public BigDecimal getPrice() {
                return price;
            }

            public BigDecimal getOriginalPrice() {
                return originalPrice;
            }
        }
    }

    /**
     * Side dishes.
     */
    public static class SideDishGoodsBean {
        private List<GoodsDTOSBeanX> goodsDTOS;

        /**
         * A side dish.
         */
        public static class GoodsDTOSBeanX {
            private String gname;
            private String pic;
            private BigDecimal price;

            public String getGname() {
                return gname;
            }

            public String getPic() {
                return pic;
            }

            public BigDecimal getPrice() {
                return price;
            }
        }
    }
}
