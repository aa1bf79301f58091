/*
 * Holds one column's metadata. It is built by ClassUtil and MysqlDatabase and handed to the code
 * generators. Its values are set once in the constructor and only read afterwards.
 */
package app.sdp.generator.utils;

/**
 * 表字段信息：字段名、类型、注释、是否主键、是否自增以及所属表名
 */
public class ColumnInfo {
    private String tableName;
    private String name;
    /**
     * The type as the database reports it, for example int or varchar. CommonUtils.changeType maps
     * it to a Java class.
     */
    private String type;
    /**
     * May be null or empty when the column has no remark.
     */
    private String comment;
    private boolean primaryKey;
    private boolean atuoIncrement;

    public ColumnInfo(String tableName, String name, String type, String comment, boolean primaryKey, boolean atuoIncrement) {
        this.tableName = tableName;
        this.name = name;
        this.type = type;
        this.comment = comment;
        this.primaryKey = primaryKey;
        this.atuoIncrement = atuoIncrement;
    }

    public String getTableName() {
        return tableName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isAtuoIncrement() {
        return atuoIncrement;
    }
}
