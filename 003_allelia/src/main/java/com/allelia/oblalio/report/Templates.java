/*
 * Builds the DynamicReports styles and components once, in static fields, so every report shares
 * the same template, footer and title style.
 */
package com.allelia.oblalio.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.cmp;
import static net.sf.dynamicreports.report.builder.DynamicReports.stl;
import static net.sf.dynamicreports.report.builder.DynamicReports.template;

import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.ReportTemplateBuilder;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;

/**
 * The look shared by the reports ReportGenerator builds: bold column titles with a grey
 * background, a bold title and a "page X of Y" footer.
 */
public class Templates {
	private static final StyleBuilder boldStyle = stl.style().bold();
	/**
	 * titleStyle and columnTitleStyle are derived from boldStyle and inherit its bold; the field
	 * order ensures boldStyle exists before they are built.
	 */
	private static final StyleBuilder titleStyle = stl.style(boldStyle).setFontSize(14)
			.setHorizontalTextAlignment(HorizontalTextAlignment.CENTER);
	private static final StyleBuilder columnTitleStyle = stl.style(boldStyle).setBorder(stl.pen1Point())
			.setHorizontalTextAlignment(HorizontalTextAlignment.CENTER).setBackgroundColor(java.awt.Color.LIGHT_GRAY);

	/**
	 * Every detail cell gets a one-point border, and even detail rows are highlighted.
	 */
	public static final ReportTemplateBuilder reportTemplate = template().setColumnTitleStyle(columnTitleStyle)
			.setColumnStyle(stl.style().setBorder(stl.pen1Point())).highlightDetailEvenRows();

	public static final ComponentBuilder<?, ?> footerComponent = cmp.pageXofY()
			.setStyle(stl.style().setHorizontalTextAlignment(HorizontalTextAlignment.CENTER));

	/**
	 * Each call makes a new text component, styled 14-point, bold and centred.
	 */
	public static ComponentBuilder<?, ?> createTitleComponent(String title) {
		return cmp.text(title).setStyle(titleStyle);
	}
}
