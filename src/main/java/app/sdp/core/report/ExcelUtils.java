package app.sdp.core.report;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.Resource;

/**
 * Excel报表模板：启动时读取每个XML模板文件并按文件名保存
 */
public class ExcelUtils {
	private final Map<String, Document> templates = new HashMap<>();

	/**
	 * A template that cannot be read, or is not well-formed XML, makes the whole set fail.
	 */
	public ExcelUtils(Resource[] resources) throws Exception {
		for (Resource resource : resources) {
			try (InputStream in = resource.getInputStream()) {
				templates.put(resource.getFilename(), new SAXReader().read(in));
			}
		}
	}
}
