/*
 * Describes a toast message as a title Attr, a content Attr and a list of further Attr entries.
 * Each Attr carries a resource id, text, content_color, content_out_width, content_out_color and
 * an optional image. Callers build Attr objects with the constructor and attach them through the
 * setters.
 */
package com.pelviro.bd.island.model;

import java.util.List;

public class CToastMsg {

    public Attr getAttr_title() {
        return attr_title;
    }

    private Attr attr_title;

    public Attr getAttr_content() {
        return attr_content;
    }

    private Attr attr_content;

    /**
     * 属性值中有关于UI的设置
     */
    private List<Attr> attrs;

    public void setAttr_title(Attr attr_title) {
        this.attr_title = attr_title;
    }

    public void setAttr_content(Attr attr_content) {
        this.attr_content = attr_content;
    }

    public void setAttrs(List<Attr> attrs) {
        this.attrs = attrs;
    }

    public List<Attr> getAttrs() {
        return attrs;
    }

    /**
     * Attr is an inner, non-static class, so it must be created through an existing CToastMsg, as
     * toast.new Attr(...), and it keeps a reference to that instance.
     */
    public class Attr {

        public int getResId() {
            return resId;
        }

        private int resId;

        public String getContent() {
            return content;
        }

        private String content;

        public int getContent_color() {
            return content_color;
        }

        private int content_color;

        public int getContent_out_width() {
            return content_out_width;
        }

        private int content_out_width;

        public int getContent_out_color() {
            return content_out_color;
        }

        private int content_out_color;

        public String getImg() {
            return img;
        }

        /**
         * img is the only Attr field that can change after construction; it is not a constructor
         * parameter and stays null until set.
         */
        public void setImg(String img) {
            this.img = img;
        }

        private String img;

        public Attr(int resId, String content, int content_color, int content_out_width, int content_out_color) {
            this.resId = resId;
            this.content = content;
            this.content_color = content_color;
            this.content_out_width = content_out_width;
            this.content_out_color = content_out_color;
        }
    }
}
