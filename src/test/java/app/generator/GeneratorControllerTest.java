/*
 * Drives the generator endpoint through MockMvc against two tables it creates in database test,
 * then inspects the written files. It checks the Action's imports and the mapper XML's statements.
 * It also compiles the generated sources with the system compiler and loads the DTO to check its
 * superclass, fields and annotations. setUp recreates the tables and deletes everything under
 * src/main first, so leftover files cannot satisfy the existence checks. The mapper XML for a
 * table sits in one shared folder, so each later generation of that table overwrites it.
 */
package app.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import app.sdp.core.dto.DTO;
import app.sdp.generator.utils.ID;
import app.sdp.generator.utils.TableName;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * POST /sdp/toolcode writes the five files of a table under the working directory (surefire's
 * target/test-work), and they compile against the framework.
 */
@SpringBootTest
@AutoConfigureMockMvc
class GeneratorControllerTest {

	/**
	 * Relative to the working directory; Java sources go under their package folders.
	 */
	private static final Path JAVA = Paths.get("src/main/java");
	/**
	 * Mapper XML is named after the Dao with no package folder, so a later run for the same table
	 * replaces the earlier file.
	 */
	private static final Path MAPPING = Paths.get("src/main/resources/mapping");

	@Autowired
	private MockMvc mvc;

	@BeforeAll
	static void setUp() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
				Statement st = conn.createStatement()) {
			st.execute("drop table if exists user_info");
			st.execute("drop table if exists t_other");
			// user_info has an auto-increment id key, a commented varchar and a datetime. t_other
			// has a varchar key and its auto-increment column last.
			st.execute("create table user_info(id bigint auto_increment primary key,"
					+ " user_name varchar(32) comment 'name', created datetime)");
			st.execute("create table t_other(code varchar(8) primary key, amount decimal(10,2), seq int auto_increment unique)");
		}
		if (Files.exists(Paths.get("src/main"))) {
			try (Stream<Path> files = Files.walk(Paths.get("src/main"))) {
				// Reverse order visits children before their parents, so each directory is already
				// empty when File.delete reaches it.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	private void generate(String body, String response) throws Exception {
		// json(response, true) compares strictly, so the body must carry exactly these fields.
		mvc.perform(post("/sdp/toolcode").contentType(MediaType.APPLICATION_JSON).content(body))
				.andExpect(content().json(response, true));
	}

	private static String read(Path file) throws Exception {
		// Collapses every whitespace run to one space so that assertions ignore line breaks and
		// indentation; for example, a newline followed by tabs becomes " ".
		return Files.readString(file).replaceAll("\\s+", " ");
	}

	/**
	 * For example, app.gen yields app.gen.dto, app.gen.dao, app.gen.service and app.gen.action.
	 */
	private static String packages(String base) {
		return "\"dtoPackages\":\"" + base + ".dto\",\"mapperPackages\":\"" + base + ".dao\","
				+ "\"servicePackages\":\"" + base + ".service\",\"controllerPackages\":\"" + base + ".action\"";
	}

	/**
	 * Checks, for each stem, the four Java files under base's folders, and that the shared XML
	 * carries the namespace of that package's Dao.
	 */
	private static void assertWritten(String base, String... stems) throws Exception {
		String dir = base.replace('.', '/');
		for (String stem : stems) {
			for (String file : new String[] {"dto/" + stem + "Dto", "dao/" + stem + "Dao", "service/" + stem + "Service",
					"action/" + stem + "Action"}) {
				assertTrue(Files.exists(JAVA.resolve(dir + "/" + file + ".java")), file);
			}
			assertTrue(read(MAPPING.resolve(stem + "Dao.xml")).contains("namespace=\"" + base + ".dao." + stem + "Dao\""));
		}
	}

	@Test
	void writesTheFilesOfATableThatCompileTogether(@TempDir Path classes) throws Exception {
		// Without packages the files land under app, then again under app.gen; both sets are
		// compiled together below.
		generate("{\"tableName\":\"user_info\"}", "{\"flag\":true,\"msg\":\"** user_info  table general success\"}");
		generate("{\"tableName\":\"user_info\"," + packages("app.gen") + "}",
				"{\"flag\":true,\"msg\":\"** user_info  table general success\"}");

		List<String> sources = new ArrayList<>();
		for (String base : new String[] {"app/", "app/gen/"}) {
			sources.add(JAVA.resolve(base + "dto/UserInfoDto.java").toString());
			sources.add(JAVA.resolve(base + "dao/UserInfoDao.java").toString());
			sources.add(JAVA.resolve(base + "service/UserInfoService.java").toString());
			sources.add(JAVA.resolve(base + "action/UserInfoAction.java").toString());
		}
		String action = read(JAVA.resolve("app/gen/action/UserInfoAction.java"));
		assertTrue(action.contains("import app.gen.dto.UserInfoDto;"), action);
		assertTrue(action.contains("import app.gen.service.UserInfoService;"), action);
		assertTrue(action.contains("@author 示例公司"), action);

		// This XML now comes from the app.gen run, which overwrote the one from the app run.
		String xml = read(MAPPING.resolve("UserInfoDao.xml"));
		assertTrue(xml.contains("<mapper namespace=\"app.gen.dao.UserInfoDao\">"), xml);
		// The auto-increment id is left out of the insert and filled back through keyProperty.
		assertTrue(xml.contains("<insert id=\"addUserInfo\" parameterType=\"app.gen.dto.UserInfoDto\""
				+ " useGeneratedKeys=\"true\" keyProperty=\"id\"> INSERT INTO user_info ( user_name, created )"
				+ " VALUES ( #{userName}, #{created} ) </insert>"), xml);
		assertTrue(xml.contains("<update id=\"updateUserInfo\" parameterType=\"app.gen.dto.UserInfoDto\">"
				+ " UPDATE user_info SET user_name = #{userName}, created = #{created} WHERE id = #{id} </update>"), xml);
		assertTrue(xml.contains("<delete id=\"deleteUserInfoById\"> DELETE FROM user_info WHERE id = #{id} </delete>"), xml);
		assertTrue(xml.contains("<select id=\"getAllUserInfo\" resultType=\"app.gen.dto.UserInfoDto\">"
				+ " SELECT a.* FROM user_info a </select>"), xml);

		// Lombok runs as annotation processor: the generated Action calls the DTO's getters.
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// The test classpath supplies the framework and Lombok; classes is a fresh temporary
		// folder for the output.
		List<String> args = new ArrayList<>(List.of("-classpath", System.getProperty("java.class.path"), "-d", classes.toString(),
				"-processor", "lombok.launch.AnnotationProcessorHider$AnnotationProcessor"));
		args.addAll(sources);
		// javac returns 0 only when every source compiles.
		assertEquals(0, javac.run(null, null, null, args.toArray(new String[0])));

		// The parent loader supplies the framework types, so DTO.class and the annotation types
		// match the ones seen by the loaded class.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {classes.toUri().toURL()}, getClass().getClassLoader())) {
			Class<?> dto = loader.loadClass("app.dto.UserInfoDto");
			assertEquals(DTO.class, dto.getSuperclass());
			assertEquals("user_info", dto.getAnnotation(TableName.class).value());
			// bigint maps to Long, varchar to String and datetime to Date.
			assertEquals(Long.class, dto.getDeclaredField("id").getType());
			assertEquals(String.class, dto.getDeclaredField("userName").getType());
			assertEquals(Date.class, dto.getDeclaredField("created").getType());
			ID id = dto.getDeclaredField("id").getAnnotation(ID.class);
			assertEquals("id", id.value());
			assertEquals(ID.IdType.AUTO, id.idType());
		}
	}

	@Test
	void writesEachNamedTableOrAllAndRefusesMissingOnes() throws Exception {
		// An empty body is refused before any table lookup.
		generate("{}", "{\"flag\":false,\"msg\":\"** 请设置需要生成表的table名称 例如：{\\\"tableName\\\":\\\"test_info\\\"} **\"}");
		generate("{\"tableName\":\"no_such_table\"}", "{\"flag\":false,\"msg\":\"表no_such_table在库test中不存在\"}");
		// A refused table leaves no files behind.
		assertFalse(Files.exists(JAVA.resolve("app/dto/NoSuchTableDto.java")));
		assertFalse(Files.exists(MAPPING.resolve("NoSuchTableDao.xml")));

		// A comma-separated list generates each table; the class stem comes from the table name,
		// so t_other becomes TOther.
		generate("{\"tableName\":\"user_info,t_other\"," + packages("app.list") + "}",
				"{\"flag\":true,\"msg\":\"** user_info,t_other  table general success\"}");
		assertWritten("app.list", "UserInfo", "TOther");
		// The skipped auto-increment column is the last one: no comma is left before the brackets close.
		assertTrue(read(MAPPING.resolve("TOtherDao.xml")).contains("INSERT INTO t_other ( code, amount ) VALUES ( #{code}, #{amount} )"));
		// The name all generates every table of the database.
		generate("{\"tableName\":\"all\"," + packages("app.all") + "}", "{\"flag\":true,\"msg\":\"** 全库  table general success\"}");
		assertWritten("app.all", "UserInfo", "TOther");
	}
}
