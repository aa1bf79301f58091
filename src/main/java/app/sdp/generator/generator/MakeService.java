/*
 * Generates the Java source of a Spring service class for one table with JavaPoet, writing it
 * under builder.filePath in the service package. The class extends
 * app.sdp.core.service.ServiceImpl and gets the table's DAO injected into a private field. It has
 * add, update, delete-by-id and getAll methods that forward to DAO methods whose names match the
 * statement ids MakeDaoXml builds from the same className. makeServiceImpl reads columnInfos and
 * mapperPackages, which only the three-argument constructor sets, so generation needs that
 * constructor.
 */
package app.sdp.generator.generator;

import app.sdp.core.annotations.PageHelper;
import app.sdp.core.util.ReflectUtil;
import app.sdp.generator.utils.ColumnInfo;
import app.sdp.generator.utils.CommonUtils;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import jakarta.annotation.Resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <p>ServiceImpl Class 生成类</p>
 *
 */
class MakeService {
	private GeneralBuilder builder;
	private String className;
	private String entityPackages;
	private String servicePackages;
	private String mapperPackages;
	private List<ColumnInfo> columnInfos;
	/**
	 * Starts empty and is filled from columnInfos by makeServiceImpl.
	 */
	private List<ColumnInfo> primaryKeys=new ArrayList<ColumnInfo>();
	
	/** 
	 * <p>构造方法，传入构建者和表名</p> 
	 * @param builder
	 */
	MakeService(GeneralBuilder builder,String className){
		this.builder=builder;
		this.className=className;
		// A blank specific package falls back to builder.packages; the same rule applies to each
		// package field.
		this.entityPackages=StringUtils.isBlank(builder.entityPackages)?builder.packages:builder.entityPackages;
		this.servicePackages=StringUtils.isBlank(builder.servicePackages)?builder.packages:builder.servicePackages;
	}
	
	MakeService(GeneralBuilder builder,String className,List<ColumnInfo> columnInfos) {
		this.columnInfos=columnInfos;
		this.builder=builder;
		this.className=className;
		this.entityPackages=StringUtils.isBlank(builder.entityPackages)?builder.packages:builder.entityPackages;
		this.servicePackages=StringUtils.isBlank(builder.servicePackages)?builder.packages:builder.servicePackages;
		this.mapperPackages=StringUtils.isBlank(builder.mapperPackages)?builder.packages:builder.mapperPackages;
	}
	
	/**
	 * <p> 生成class </p>
	 */
	void makeClass() throws IOException{
		makeServiceImpl();
	}

	/**
	 * <p> 生成Service类文件 </p>
	 * @throws IOException
	 */
	private void makeServiceImpl() throws IOException {
		// Keeps primary key columns in list order. That order sets both the delete method's
		// parameter order and the order of the arguments passed to the DAO.
		columnInfos.forEach(c->{if(c.isPrimaryKey())primaryKeys.add(c);});
		List<MethodSpec> methodSpecs = new ArrayList<MethodSpec>();
		List<ParameterSpec> parameterSpecs = new ArrayList<ParameterSpec>();
		List<String> keyParams = new ArrayList<String>();
		ClassName managerService = ClassName.get("app.sdp.core.service", "ServiceImpl");
		// className is used as the class stem. For example, "User" gives UserDto, UserDao and
		// UserService.
		ClassName paramerDto = ClassName.get(entityPackages, className+"Dto");
		ClassName paramerDao = ClassName.get(mapperPackages, className+"Dao");
		primaryKeys.forEach(c->{
			// Each key column becomes a parameter whose type comes from CommonUtils.changeType on
			// the column type and whose name comes from camelName on the column name.
			ParameterSpec paramKey=ParameterSpec.builder(CommonUtils.changeType(c.getType()), ReflectUtil.camelName(c.getName())).build();
			parameterSpecs.add(paramKey);
			keyParams.add(ReflectUtil.camelName(c.getName()));
		});
		// The builder is kept rather than built once, so add, update and getAll each build their
		// own "dto" parameter from it.
		ParameterSpec.Builder paramSpec=ParameterSpec.builder(paramerDto, "dto");
		FieldSpec fieldDao=FieldSpec.builder(paramerDao, "dao", Modifier.PRIVATE).addAnnotation(AnnotationSpec.builder(Resource.class).build()).build();
		// The generated body returns true whenever the DAO call completes. On an exception it
		// rethrows, so the caller gets the exception rather than false.
		MethodSpec method=MethodSpec.methodBuilder("add"+className).addModifiers(Modifier.PUBLIC)
				.addParameter(paramSpec.build())
				.returns(Boolean.class)
				.addException(Exception.class)
				.addStatement("$T flag = true", Boolean.class)
				.beginControlFlow("try")
				.addStatement("dao.add"+className+"(dto)")
				.endControlFlow()
				.beginControlFlow("catch($T e)", Exception.class)
				.addStatement("flag=false")
				.addStatement("throw e")
				.endControlFlow()
				.addStatement("return $L", "flag")
				.addJavadoc("新增" + className + "表记录\n").build();
		methodSpecs.add(method);
		method=MethodSpec.methodBuilder("update"+className).addModifiers(Modifier.PUBLIC)
				.addParameter(paramSpec.build())
				.returns(Boolean.class)
				.addException(Exception.class)
				.addStatement("$T flag = true", Boolean.class)
				.beginControlFlow("try")
				.addStatement("dao.update"+className+"(dto)")
				.endControlFlow()
				.beginControlFlow("catch($T e)", Exception.class)
				.addStatement("flag=false")
				.addStatement("throw e")
				.endControlFlow()
				.addStatement("return $L", "flag")
				.addJavadoc("修改" + className + "表记录\n").build();
		methodSpecs.add(method);
		String params="";
		// Joins the key names into an argument list: ["id", "type"] gives "id,type", one key gives
		// "id", and no keys give "", which leaves the DAO call with no arguments.
		for(int i=0;i<keyParams.size();i++){
			if(i!=keyParams.size()-1)
				params+=keyParams.get(i)+",";
			else
				params+=keyParams.get(i);
		}
		method=MethodSpec.methodBuilder("delete"+className+"ById").addModifiers(Modifier.PUBLIC)
				.addParameters(parameterSpecs)
				.returns(Boolean.class)
				.addException(Exception.class)
				.addStatement("$T flag = true", Boolean.class)
				.beginControlFlow("try")
				.addStatement("dao.delete"+className+"ById("+params+")")
				.endControlFlow()
				.beginControlFlow("catch($T e)", Exception.class)
				.addStatement("flag=false")
				.addStatement("throw e")
				.endControlFlow()
				.addStatement("return $L", "flag")
				.addJavadoc("根据ID删除" + className + "表记录\n").build();
		methodSpecs.add(method);
		method=MethodSpec.methodBuilder("getAll"+className).addModifiers(Modifier.PUBLIC)
				.addParameter(paramSpec.build())
				.returns(ParameterizedTypeName.get(ClassName.get(List.class),new TypeName[]{paramerDto}))
				.addAnnotation(AnnotationSpec.builder(PageHelper.class).build())
				.addStatement("return $L", "dao.getAll"+className+"(dto)")
				.addJavadoc("获取所有" + className + "表记录\n").build();
		methodSpecs.add(method);
		// For className "User" this gives the class UserService. Spring's prototype scope creates
		// a new instance for each lookup instead of sharing one singleton.
		TypeSpec.Builder serviceClassBuilder=TypeSpec.classBuilder(className + "Service")
				.addModifiers(Modifier.PUBLIC)
				.addField(fieldDao)
				.addMethods(methodSpecs)
				.addJavadoc("@author " + builder.author + "\n")
				.addAnnotation(Service.class)
				.addAnnotation(AnnotationSpec.builder(Scope.class).addMember("value", "$S", "prototype").build())
				.superclass(managerService);
		JavaFile javaFile=JavaFile.builder(servicePackages, serviceClassBuilder.build()).build();
		// JavaPoet writes into folders for the package under filePath, so package "a.b" goes to
		// filePath/a/b/UserService.java.
		javaFile.writeTo(new File(builder.filePath));
	}
	
}
