/*
 * Maps rows of table jsh_years through LiteOrm annotations onto a plain bean holding an id, a
 * creation-time string and the label t_name.
 */
package jsh.com.jshblog.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * Rows of table jsh_years. A year of the 感动荆州 awards; t_name is its label.
 */
@Table("jsh_years")
public class Years {

    /**
     * BY_MYSELF means LiteOrm generates no key: the id given to setId is the one stored, so two
     * objects with the same id map to the same row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int id;

    private String createtime;

    private String t_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getT_name() {
        return t_name;
    }

    public void setT_name(String t_name) {
        this.t_name = t_name;
    }
}
