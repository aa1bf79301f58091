/*
 * Generates <className>Dto, a Lombok @Data class extending DTO with one private field per column,
 * and writes it into the entity package under builder.filePath. Each field's type comes from
 * CommonUtils.changeType of the column type, and its name comes from ReflectUtil.camelName of the
 * column name. The column comment becomes the field's Javadoc and, when swagger is enabled, the
 * @ApiModelProperty text. Primary-key columns get an @ID annotation, and the class carries
 * @TableName holding the table name of the first column.
 */
package app.sdp.generator.generator;

import app.sdp.core.dto.DTO;
import app.sdp.core.util.ReflectUtil;
import app.sdp.generator.utils.ColumnInfo;
import app.sdp.generator.utils.CommonUtils;
import app.sdp.generator.utils.ID;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import io.swagger.annotations.ApiModelProperty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Modifier;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * 构造实体类
 */
@SuppressWarnings("all")
class MakeDTO {
    private GeneralBuilder builder;
    private String tableName;
    private String className;
    private List<ColumnInfo> columnInfos;
    private String entityPackages;

    MakeDTO(GeneralBuilder builder, String className, List<ColumnInfo> columnInfos) {

        this.builder = builder;
        this.className = className;
        this.columnInfos = columnInfos;
        // Requires a non-empty column list, because get(0) throws IndexOutOfBoundsException on an
        // empty one. The table name is taken from the first column alone.
        this.tableName = columnInfos.get(0).getTableName();

        entityPackages = StringUtils.isBlank(builder.entityPackages)? builder.packages: builder.entityPackages;
    }


    void makeClass() throws IOException {
        TypeSpec.Builder classBuilder = TypeSpec.classBuilder(className+"Dto");
        // Fields are added in list order, so the generated class keeps the column order of
        // columnInfos.
        columnInfos.forEach((c) -> {
            FieldSpec.Builder fieldBuilder = FieldSpec.builder(CommonUtils.changeType(c.getType()), ReflectUtil.camelName(c.getName()), Modifier.PRIVATE)
                    .addJavadoc(c.getComment() + "\n");

            // The swagger dataType is the simple name of the mapped Java type, and the swagger
            // name is the camel-cased field name rather than the raw column name.
            if(builder.enableSwagger) {
                fieldBuilder.addAnnotation(AnnotationSpec.builder(ApiModelProperty.class)
                        .addMember("value", "$S", c.getComment())
                        .addMember("dataType", "$S", CommonUtils.changeType(c.getType()).getSimpleName())
                        .addMember("name", "$S", ReflectUtil.camelName(c.getName())).build());
            }

            if (c.isPrimaryKey()) { //主键
                // A key that is not auto-increment gets @ID(value = column name) only. An
                // auto-increment key additionally gets idType = ID.IdType.AUTO, rendered as an
                // enum constant.
                if (!c.isAtuoIncrement()) { //数据库主键生成策略
                    fieldBuilder.addAnnotation(AnnotationSpec.builder(ID.class).addMember("value", "$S", c.getName()).build());
                } else {
                    fieldBuilder.addAnnotation(AnnotationSpec.builder(ID.class).addMember("value", "$S", c.getName()).addMember("idType", "$T.$L", ID.IdType.class, ID.IdType.AUTO.name()).build());
                }
            }

            classBuilder.addField(fieldBuilder.build());
        });

        ClassName dto = ClassName.get(entityPackages, className+"Dto");
        List<TypeName> typeArguments = new ArrayList<>();
        typeArguments.add(dto);

        // The superclass DTO and the three Lombok annotations are added after all fields,
        // alongside @TableName and the author Javadoc.
        classBuilder.addModifiers(Modifier.PUBLIC)
                .addAnnotation(Data.class)
                .addAnnotation(AllArgsConstructor.class)
                .addAnnotation(NoArgsConstructor.class)
                .superclass(DTO.class)
                .addAnnotation(AnnotationSpec.builder(ClassName.bestGuess("app.sdp.generator.utils.TableName")).addMember("value","$S",tableName).build())
                .addJavadoc("@author "+ this.builder.author + "\n");


        //使用JavaFile构造java文本，指定包和类
        JavaFile javaFile = JavaFile.builder(entityPackages,classBuilder.build()).build();
        //使用writeTo将java写进本地磁盘
        javaFile.writeTo(new File(this.builder.filePath));
    }

}
