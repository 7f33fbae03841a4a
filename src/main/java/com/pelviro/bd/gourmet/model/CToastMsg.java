/*
 * Holds the styling for a toast: one Attr for the title and one for the content, each set and read
 * through plain accessors.
 */
package com.pelviro.bd.gourmet.model;

public class CToastMsg {
    //toast标题属性
    private Attr attr_title;
    //显示内容属性
    private Attr attr_content;

    public Attr getAttr_title() {
        return attr_title;
    }

    public Attr getAttr_content() {
        return attr_content;
    }

    public void setAttr_title(Attr attr_title) {
        this.attr_title = attr_title;
    }

    public void setAttr_content(Attr attr_content) {
        this.attr_content = attr_content;
    }

    //Toast属性model
    public class Attr {
        //显示内容
        private String content;
        //文字颜色
        private int content_color;
        //描边宽度
        private int content_out_width;
        //描边颜色
        private int content_out_color;
        /**
         * Attr is an inner, non-static class, so each instance needs an enclosing CToastMsg and is
         * created as msg.new Attr(...). This constructor is the only place its four fields are
         * set, and the colors and outline width are stored as plain ints.
         */
        public Attr(String content, int content_color, int content_out_width, int content_out_color) {
            this.content = content;
            this.content_color = content_color;
            this.content_out_width = content_out_width;
            this.content_out_color = content_out_color;
        }

        public String getContent() {
            return content;
        }

        public int getContent_color() {
            return content_color;
        }

        public int getContent_out_width() {
            return content_out_width;
        }

        public int getContent_out_color() {
            return content_out_color;
        }
    }
}
