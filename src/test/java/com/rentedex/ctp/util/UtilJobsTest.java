/*
 * Groups separate checks of utility classes: XMLCoder round trips and map text, TemplateUtil.merge
 * on a template file written under the application folder, HTMLConvertManagerImpl writing filled
 * HTML, WatermarkUtil stamping a PDF, and DuplicateSqlMonitorBuffer counting repeated SQL. Files
 * go into the TemporaryFolder rule, which JUnit deletes after each test. The template test sets
 * and clears ctp.application.folder, and the XML test switches the default time zone and restores
 * it in finally.
 */
package com.rentedex.ctp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.RollingDailyFileAppender;
import com.rentedex.ctp.common.monitor.DuplicateSqlInfo;
import com.rentedex.ctp.common.monitor.DuplicateSqlMonitorBuffer;
import com.rentedex.ctp.util.html.HTMLConvertManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XML, templates, HTML files, watermark and the duplicate SQL monitor.
 */
public class UtilJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The fields are package-private with no accessors, so the round trip relies on XMLCoder
	 * reading and writing plain fields.
	 */
	public static class Item {
		String name;
		Date when;
		List<String> tags;
	}

	@Test
	public void xmlRoundTripAndMapText() {
		Item item = new Item();
		// The '<' checks that markup characters come back unchanged.
		item.name = "a<b";
		item.when = new Date(1709597350000L);
		item.tags = new ArrayList<String>(Arrays.asList("x", "y"));
		Item back = XMLCoder.decoder(XMLCoder.encoder(item), Item.class);
		// Comparing two lists checks all three fields with equals in one assertion.
		assertEquals(Arrays.asList(item.name, item.when, item.tags), Arrays.asList(back.name, back.when, back.tags));

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("n", 5);
		map.put("l", 6L);
		// The expected text leaves out this null entry, puts CRLF between entries and wraps each
		// value in CDATA.
		map.put("skip", null);
		map.put("t", new Timestamp(1709676309007L));
		assertEquals("<map>\r\n<entry><string>n</string><int><![CDATA[5]]></int></entry>\r\n"
				+ "<entry><string>l</string><long><![CDATA[6]]></long></entry>\r\n"
				+ "<entry><string>t</string><sql-timestamp><![CDATA[2024-03-05 22:05:09.007]]></sql-timestamp></entry>\r\n</map>",
				XMLCoder.encoderMap(map));

		// milliseconds and the instant survive in a server zone other than UTC
		TimeZone zone = TimeZone.getDefault();
		// Timestamp.valueOf reads its text in the default zone, so these values are checked in a
		// zone other than UTC; the second text has two fractional digits, ".25", which is 250 ms.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			for (String when : new String[] { "2024-03-05 14:05:09.007", "2024-03-05 22:05:09.25" }) {
				map.put("t", Timestamp.valueOf(when));
				// decoder without a class returns an Object, which here is expected to be the map
				// back.
				assertEquals(map.get("t"), ((Map<?, ?>) XMLCoder.decoder(XMLCoder.encoderMap(map))).get("t"));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void templateMergeFillsNames() throws Exception {
		// TemplateUtil reads the application folder once: the webapp root when a Spring context is up, else this setting
		System.setProperty("ctp.application.folder", tmp.getRoot().getPath());
		File tpl = new File(SystemEnvironment.getApplicationFolder(), "WEB-INF/jsp/template/taglibs/utilJobsTest.tpl");
		tpl.getParentFile().mkdirs();
		// {$absent} has no entry in ctx and is expected to vanish, so "{$count}{$absent}!" becomes
		// "3!".
		Files.write(tpl.toPath(), "Hello {$name}, {$count}{$absent}!".getBytes(StandardCharsets.UTF_8));
		try {
			Map<String, Object> ctx = new HashMap<String, Object>();
			// A non-ASCII name checks that the UTF-8 file is read as UTF-8.
			ctx.put("name", "张三");
			ctx.put("count", 3);
			assertEquals("Hello 张三, 3!", TemplateUtil.merge("utilJobsTest", ctx));
			try {
				// A template with no file is expected to throw BusinessException.
				TemplateUtil.merge("utilJobsTestMissing", ctx);
				fail();
			} catch (BusinessException expected) {
			}
		} finally {
			System.clearProperty("ctp.application.folder");
			// Deletes the template and then each parent folder in turn for as long as a delete
			// succeeds, that is, until it reaches a folder that is not empty.
			for (File f = tpl; f.delete(); f = f.getParentFile()) {
			}
		}
	}

	@Test
	public void saveHtmlFillsTemplate() throws Exception {
		File tpl = tmp.newFile("page.html");
		// ${other} has no value in the map; the expected output keeps it unchanged and drops the
		// newline between the two lines.
		Files.write(tpl.toPath(), "<p>${name}</p>\n<i>${other}</i>".getBytes());
		HTMLConvertManagerImpl html = new HTMLConvertManagerImpl();
		html.setHtmlTemplatePath(tpl.getPath());
		html.setHtmlDestPath(tmp.getRoot().getPath() + "/out");
		assertTrue(html.saveHTML(Collections.singletonMap("name", "Tom"), "tom"));
		assertEquals("<p>Tom</p><i>${other}</i>", new String(Files.readAllBytes(new File(tmp.getRoot(), "out/tom.html").toPath()), StandardCharsets.UTF_8));
		// A name whose subfolders do not exist is expected to make saveHTML return false rather
		// than throw.
		assertFalse(html.saveHTML(Collections.singletonMap("name", "Tom"), "no/such/tom"));
	}

	@Test
	public void watermarkOnEveryPage() throws Exception {
		File in = new File(tmp.getRoot(), "in.pdf");
		File out = new File(tmp.getRoot(), "out.pdf");
		PDDocument doc = new PDDocument();
		// Each page gets its own text so the check can tell the pages apart after watermarking.
		for (int i = 1; i <= 2; i++) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.beginText();
			cs.setFont(PDType1Font.HELVETICA, 12);
			cs.showText("page" + i);
			cs.endText();
			// The content stream must be closed before the document is saved.
			cs.close();
		}
		doc.save(in);
		doc.close();
		new WatermarkUtil().createWatermark(in.getPath(), "CONFIDENTIAL", out.getPath());
		doc = PDDocument.load(out);
		assertEquals(2, doc.getNumberOfPages());
		PDFTextStripper stripper = new PDFTextStripper();
		for (int i = 1; i <= 2; i++) {
			stripper.setStartPage(i);
			stripper.setEndPage(i);
			// Whitespace is removed so that the spacing and line breaks produced by extraction do
			// not break the contains checks; the text is also passed as the failure message.
			String text = stripper.getText(doc).replaceAll("\\s", "");
			assertTrue(text, text.contains("CONFIDENTIAL") && text.contains("page" + i));
		}
		doc.close();
	}

	@Test
	public void duplicateSqlCountedOnce() {
		// The buffer is one shared instance, so the key carries a random number to keep other
		// entries out.
		DuplicateSqlMonitorBuffer buffer = DuplicateSqlMonitorBuffer.getInstnace();
		String file = ((RollingDailyFileAppender) Logger.getLogger("monitor.sql").getAppender("sqlmonitor")).getFile();
		// The appender's file is expected to be sqlmonitor_ plus 14 digits and .log, in a logs
		// folder under ctp.base.folder.
		assertTrue(file, file.matches(".*sqlmonitor_\\d{14}\\.log"));
		assertEquals(new File(System.getProperty("ctp.base.folder"), "logs").getAbsoluteFile(), new File(file).getAbsoluteFile().getParentFile());
		String key = "utilJobsTest" + UUIDGenerator.getLongUUID();
		// addBuffer is expected to return the 1-based position of new SQL under the key and -1 for
		// a repeat; the repeat raises the first entry's duplicate number to 2.
		assertEquals(1, buffer.addBuffer(key, "select 1", "at A"));
		assertEquals(-1, buffer.addBuffer(key, "select 1", "at B"));
		assertEquals(2, buffer.addBuffer(key, "select 2", "at C"));
		List<DuplicateSqlInfo> infos = buffer.getBuffer(key);
		assertEquals(2, infos.get(0).getDuplicateNumber());
		assertEquals(1, infos.get(1).getDuplicateNumber());
	}
}
