package com.draveria.rdhmemberapp.Models;

import java.util.List;

/**
 * Body of GetHealthConcerns: {"data": [{"name": "..."}, ...]}.
 */
public class GetSymptomsRespons {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * selected is the screen's own tick; the server leaves it out, so it starts false.
     */
    public static class DataBean {
        private String name;
        private boolean selected;

        public String getName() {
            return name;
        }

        public boolean getSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
