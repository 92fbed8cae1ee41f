/*
 * Stamps a text watermark onto every page of an existing PDF with Apache PDFBox, through one
 * shared instance. The font, width and transparency are set up once, and then each page gets a
 * grey, rotated text run appended on top. The document is always closed, even when drawing or
 * saving fails.
 */
package com.rentedex.ctp.common.office.trans.manager;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

/**
 * 文档转换服务；本环境没有Office转换服务器，水印由Apache PDFBox直接写入PDF
 */
public class OfficeTransManagerImpl {

	private static final OfficeTransManagerImpl service = new OfficeTransManagerImpl();

	private static final float FONT_SIZE = 48f;

	public static OfficeTransManagerImpl getService() {
		return service;
	}

	/**
	 * 把PDF文件file加上水印文字text（每页中央斜置、半透明）后另存为output
	 * （标准字体Helvetica只能写WinAnsi字符，其他字符抛出IllegalArgumentException）
	 */
	public void createWatermark(String file, String text, String output) throws IOException {
		PDDocument doc = PDDocument.load(new File(file));
		try {
			PDFont font = PDType1Font.HELVETICA_BOLD;
			// Glyph widths are in thousandths of the font size, so a string 2000 units wide at
			// size 48 is 96 points.
			float textWidth = font.getStringWidth(text) / 1000 * FONT_SIZE;
			PDExtendedGraphicsState alpha = new PDExtendedGraphicsState();
			alpha.setNonStrokingAlphaConstant(0.3f);
			for (PDPage page : doc.getPages()) {
				PDRectangle box = page.getMediaBox();
				// APPEND keeps the existing page content and draws over it; the last true resets
				// the graphics state first, so transforms left on the page do not move the
				// watermark.
				PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true);
				try {
					cs.setGraphicsStateParameters(alpha);
					cs.setNonStrokingColor(0.5f, 0.5f, 0.5f);
					cs.beginText();
					cs.setFont(font, FONT_SIZE);
					// 以页面中心为原点旋转45度，文字居中
					Matrix matrix = Matrix.getRotateInstance(Math.toRadians(45), box.getLowerLeftX() + box.getWidth() / 2, box.getLowerLeftY() + box.getHeight() / 2);
					// Moving left by half the width and down by a third of the font size centres
					// the text on the rotation point.
					matrix.translate(-textWidth / 2, -FONT_SIZE / 3);
					cs.setTextMatrix(matrix);
					cs.showText(text);
					cs.endText();
				} finally {
					cs.close();
				}
			}
			doc.save(output);
		} finally {
			doc.close();
		}
	}
}
