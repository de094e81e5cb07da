/*
 * Describes one package in three parts: the main goods, goods that always come with it, and named
 * groups of optional goods, each group holding its own item list. All three nested types are
 * static, so they can be built without an outer instance. Only GoodsDTOSBean has a setter, for
 * is_checked. Every other value has no setter and cannot be changed through this class once the
 * object exists.
 */
package com.renravia.gfruser.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * A package's detail (goods/detail): the main goods, the must-choose goods and the optional groups.
 */
public class GoodsDetailData {
    /**
     * Stays null unless assigned, so callers must check it before reading its fields.
     */
    private MainGoodsBean mainGoods;
    /**
     * The getter hands back this list itself, not a copy, so edits made through it change this
     * object.
     */
    private List<MastChoiceGoodsDTOSBean> mastChoiceGoodsDTOS;
    private List<GoodsListDTOSBean> goodsListDTOS;

    public MainGoodsBean getMainGoods() {
        return mainGoods;
    }

    public List<MastChoiceGoodsDTOSBean> getMastChoiceGoodsDTOS() {
        return mastChoiceGoodsDTOS;
    }

    public List<GoodsListDTOSBean> getGoodsListDTOS() {
        return goodsListDTOS;
    }

    /**
     * The package itself.
     */
    public static class MainGoodsBean {
        private int id;
        private String gname;
        private String pic;
        /**
         * Prices are BigDecimal. Compare them with compareTo, because equals also compares scale
         * and treats 12.0 and 12.00 as different.
         */
        private BigDecimal price;
        private String content;

        public int getId() {
            return id;
        }

        public String getGname() {
            return gname;
        }

        public String getPic() {
            return pic;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * A goods item that always comes with the package.
     */
    public static class MastChoiceGoodsDTOSBean {
        private int id;
        private String gname;
        private String pic;
        private BigDecimal price;

        public int getId() {
            return id;
        }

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

    /**
     * A group of optional goods.
     */
    public static class GoodsListDTOSBean {
        private String typeName;
        private List<GoodsDTOSBean> goodsDTOS;

        public String getTypeName() {
            return typeName;
        }

        public List<GoodsDTOSBean> getGoodsDTOS() {
            return goodsDTOS;
        }

        /**
         * An optional goods item; is_checked marks the chosen one.
         */
        public static class GoodsDTOSBean {
            private int id;
            private String gname;
            private String pic;
            private BigDecimal price;
            /**
             * The field name keeps its underscore, so the accessors are isIs_checked and
             * setIs_checked. It is false until set.
             */
            private boolean is_checked;

            public int getId() {
                return id;
            }

            public String getGname() {
                return gname;
            }

            public String getPic() {
                return pic;
            }

            public BigDecimal getPrice() {
                return price;
            }

            public boolean isIs_checked() {
                return is_checked;
            }

            public void setIs_checked(boolean is_checked) {
                this.is_checked = is_checked;
            }
        }
    }
}
