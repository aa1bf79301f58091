/*
 * Writes a MyBatis mapper XML file for one table with dom4j, holding one insert, one update, one
 * delete and one select statement. The constructor takes the table name from the first column and
 * picks the entity and mapper packages. For each package, a blank specific setting falls back to
 * the builder's general package. makeClass creates the mapper root and lets the four private
 * builders append their elements through chained calls. It then writes the document to a mapping
 * folder under the builder's resource path. Column names go into the SQL as they are, and their
 * camelName forms become the #{...} parameter names.
 */
package app.sdp.generator.generator;

import app.sdp.core.util.ReflectUtil;
import app.sdp.generator.utils.ColumnInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * <p>Dao.xml生成类</p>
 *
 */
public class MakeDaoXml {
	private GeneralBuilder builder;
	private String tableName;
	private String className;
	/**
	 * Columns in the order they appear in every generated statement; the list must not be empty,
	 * because the constructor reads element 0.
	 */
	private List<ColumnInfo> columnInfos;
	private String entityPackages;
	private String mapperPackages;
	
	MakeDaoXml(GeneralBuilder builder,String className, List<ColumnInfo> columnInfos) {
		this.builder=builder;
		this.className=className;
		this.columnInfos=columnInfos;
		// Every column is taken to belong to the same table; an empty list throws
		// IndexOutOfBoundsException here.
		tableName=columnInfos.get(0).getTableName();
		// A null, empty or whitespace-only entityPackages falls back to builder.packages;
		// mapperPackages below follows the same rule.
		entityPackages=StringUtils.isBlank(builder.entityPackages)?builder.packages:builder.entityPackages;
		mapperPackages=StringUtils.isBlank(builder.mapperPackages)?builder.packages:builder.mapperPackages;
	}
	
	/**
	 * <p> 生成mapper xml文件 </p>
	 */
	void makeClass() throws IOException{
		StringBuffer namespace=new StringBuffer();
		namespace.append(mapperPackages).append(".").append(className).append("Dao");
		Document mapper=DocumentHelper.createDocument();
		// Declares the MyBatis 3.0 mapper DTD, so MyBatis can validate the generated file against
		// it.
		mapper.addDocType("mapper", "-//mybatis.org//DTD Mapper 3.0//EN", "http://mybatis.org/dtd/mybatis-3-mapper.dtd");
		Element root=mapper.addElement("mapper");
		root.addAttribute("namespace", namespace.toString());
		// Each builder returns this so the calls chain, and their order fixes the element order in
		// the file: insert, update, delete, then select.
		this.add(root).update(root).delete(root).getAll(root);
		OutputFormat format = new OutputFormat();
        format.setNewlines(true);// 一个结点为一行  
        format.setIndent(true); // 使用缩进  
        format.setIndent("  "); // 使用两个空格进行缩进
        format.setEncoding("UTF-8");
		// The resource path and "mapping" are joined with no separator, so the resource path must
		// already end with one; mkdirs also creates missing parent folders.
		File ufolder=new File(builder.getFileResourcePath()+"mapping");
        if(!ufolder.exists()){
        	ufolder.mkdirs();
        }
        // For className "User" this is mapping/UserDao.xml, and FileOutputStream overwrites any
        // existing file of that name.
        File file=new File(new StringBuffer().append(builder.getFileResourcePath()).append("mapping").append(File.separator).append(className).append("Dao").append(".xml").toString());
        XMLWriter writer=new XMLWriter(new FileOutputStream(file),format);
        // With escaping off, the SQL text is written as it stands rather than with XML entities in
        // place of special characters.
        writer.setEscapeText(false);
        writer.write(mapper);
        writer.close();
	}
	
	private MakeDaoXml add(Element root){
		StringBuffer mapperSql=new StringBuffer();
		StringBuffer parameterType=new StringBuffer();
		parameterType.append(this.entityPackages).append(".").append(className).append("Dto");
		Element insert=root.addElement("insert");
		insert.addAttribute("id", "add"+className);
		insert.addAttribute("parameterType", parameterType.toString());
		ColumnInfo autoKeyCol=null;
		// If more than one column is both a primary key and auto-increment, the last one in list
		// order becomes the generated key.
		for(ColumnInfo column:columnInfos)
			if(column.isPrimaryKey()&&column.isAtuoIncrement())
				autoKeyCol=column;
		if(autoKeyCol!=null){
			insert.addAttribute("useGeneratedKeys", "true");
			insert.addAttribute("keyProperty", ReflectUtil.camelName(autoKeyCol.getName()));      
		}		
		mapperSql.append("\n").append("    ").append("INSERT INTO").append(" ").append(tableName).append(" ").append("(").append("\n");
		// Auto-increment columns are skipped so the database assigns them. The comma is left off
		// for the last column that is not skipped.
		int last = columnInfos.size() - 1;
		// Trace: for [name, age, id(auto)], last goes from 2 to 1, so "age" ends with no comma.
		// For [id(auto), name, age], last stays at 2. Index 0 is never tested, so last stops at 0
		// at the lowest.
		while (last > 0 && columnInfos.get(last).isAtuoIncrement())
			last--;
		for (int i = 0; i < columnInfos.size(); i++) {
			ColumnInfo column=columnInfos.get(i);
			if(!column.isAtuoIncrement()){
				if (i < last) 
					mapperSql.append("        ").append(column.getName()).append(",").append("\n");
				else
					mapperSql.append("        ")
							.append(column.getName()).append("\n");
			}
		}
		mapperSql.append("    ").append(")").append("\n");
		mapperSql.append("    ").append("VALUES").append("\n");
		mapperSql.append("    ").append("(").append("\n");
		// The VALUES list uses the same skip rule and the same last index, so each placeholder
		// lines up with its column above.
		for (int i = 0; i < columnInfos.size(); i++) {
			ColumnInfo column = columnInfos.get(i);
			if (!column.isAtuoIncrement()) {
				if (i < last)
					mapperSql.append("        ").append("#{")
							.append(ReflectUtil.camelName(column.getName()))
							.append("}").append(",").append("\n");
				else
					mapperSql.append("        ").append("#{")
							.append(ReflectUtil.camelName(column.getName()))
							.append("}").append("\n");
			}
		}
		mapperSql.append("    ").append(")").append("\n");
		// The whole statement, including its leading newline and indentation, becomes the
		// element's text body.
		insert.setText(mapperSql.toString());
		return this;
	}
	
	/**
	 * The update statement SETs every column not marked as a primary key and matches rows on every
	 * primary key column, joined by AND.
	 */
	private MakeDaoXml update(Element root){
		StringBuffer mapperSql=new StringBuffer();
		StringBuffer parameterType=new StringBuffer();
		parameterType.append(this.entityPackages).append(".").append(className).append("Dto");
		Element update=root.addElement("update");
		update.addAttribute("id", "update"+className);
		update.addAttribute("parameterType", parameterType.toString());
		mapperSql.append("\n").append("    ").append("UPDATE ").append(tableName).append(" ").append("SET").append("\n");	
		// This list holds the columns to SET, meaning every non-primary-key column, including any
		// auto-increment column that is not a key.
		List<ColumnInfo> keys=new ArrayList<ColumnInfo>();
		for(int i = 0; i < columnInfos.size(); i++) {
			ColumnInfo column = columnInfos.get(i);
			if (!column.isPrimaryKey()) 
				keys.add(column);
		}
		for(int i = 0; i < keys.size(); i++) {
			ColumnInfo column = keys.get(i);
			// Every SET entry gets a trailing comma except the last one.
			if (i < keys.size() - 1)
				mapperSql.append("        ").append(column.getName()).append(" = ").append("#{").append(ReflectUtil.camelName(column.getName())).append("}").append(",").append("\n");
			else
				mapperSql.append("        ").append(column.getName()).append(" = ").append("#{").append(ReflectUtil.camelName(column.getName())).append("}").append("\n");
		}
		mapperSql.append("    ").append("WHERE").append("\n");
		// The list is rebuilt, this time holding only the primary key columns, for the WHERE
		// clause.
		keys=new ArrayList<ColumnInfo>();
		for(int i = 0; i < columnInfos.size(); i++) {
			ColumnInfo column = columnInfos.get(i);
			if (column.isPrimaryKey()) 
				keys.add(column);
		}
		for(int i = 0; i < keys.size(); i++){
			ColumnInfo column = keys.get(i);
			// With keys a and b, the output is "a = #{...}", then a line "AND", then "b = #{...}".
			// With no keys, WHERE is followed by nothing.
			if(i == 0)
				mapperSql.append("        ").append(column.getName()).append(" = ").append("#{").append(ReflectUtil.camelName(column.getName())).append("}").append("\n");
			else
				mapperSql.append("    ").append("AND").append("\n").append("        ").append(column.getName()).append(" = ").append("#{").append(ReflectUtil.camelName(column.getName())).append("}").append("\n");
		}
		update.setText(mapperSql.toString());
		return this;
	}
	
	/**
	 * The delete statement matches rows on every primary key column with the same AND layout as
	 * update. It takes its values from the DAO method's arguments, as no parameterType is set.
	 */
	private MakeDaoXml delete(Element root){
		StringBuffer mapperSql=new StringBuffer();
		Element delete=root.addElement("delete");
		delete.addAttribute("id", "delete"+className+"ById");
		mapperSql.append("\n").append("    ").append("DELETE FROM ").append(tableName).append("\n").append("    ").append("WHERE").append("\n");
		List<ColumnInfo> keys=new ArrayList<ColumnInfo>();
		for(int i = 0; i < columnInfos.size(); i++) {
			ColumnInfo column = columnInfos.get(i);
			if (column.isPrimaryKey()) 
				keys.add(column);
		}
		for(int i = 0; i < keys.size(); i++){
			ColumnInfo column = keys.get(i);
			if(i == 0)
				mapperSql.append("        ").append(column.getName()).append(" = ").append("#{").append(ReflectUtil.camelName(column.getName())).append("}").append("\n");
			else
				mapperSql.append("    ").append("AND").append("\n").append("        ").append(column.getName()).append(" = ").append("#{").append(ReflectUtil.camelName(column.getName())).append("}").append("\n");
		}
		delete.setText(mapperSql.toString());
		return this;
	}
	
	private MakeDaoXml getAll(Element root){
		StringBuffer mapperSql=new StringBuffer();
		StringBuffer parameterType=new StringBuffer();
		parameterType.append(this.entityPackages).append(".").append(className).append("Dto");
		Element select=root.addElement("select");
		select.addAttribute("id","getAll"+className);
		select.addAttribute("resultType",parameterType.toString());	
		// Selects all columns through the alias a, and MyBatis maps each row to the Dto named in
		// resultType.
		mapperSql.append("\n").append("    ").append("SELECT a.* FROM ").append(tableName).append(" ").append("a").append("\n");
		select.setText(mapperSql.toString());
		return this;
	}
	
}
