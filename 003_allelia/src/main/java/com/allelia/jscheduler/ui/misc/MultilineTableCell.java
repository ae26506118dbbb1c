package com.allelia.jscheduler.ui.misc;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.BreakIterator;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class draws multi-lined cells in JTable.
 * 表任务
 */
public class MultilineTableCell implements TableCellRenderer {

    /**
     * 获取表组建
     * @param table
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param row
     * @param column
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        // A new cell component is created on every call, in plain font, and focus is ignored.
        return new CellArea(value == null ? "" : value.toString(), table, row, column, isSelected, false);
    }

    /**
     * @param table
     * @param obj
     * @param isSelected
     * @param hasFocus
     * @param row
     * @param col
     * @param boldFont
     */
    public Component getTableCellRendererComponent(final JTable table, final Object obj, final boolean isSelected, final boolean hasFocus, final int row,
            final int col, final boolean withoutBorder, final boolean trueFalseColumn, final boolean boldFont) {
        // 值
        String text = obj == null ? "" : obj.toString();
        CellArea res = new CellArea(text, table, row, col, isSelected, boldFont);
        if (!withoutBorder) {
            // Empty border of 20 pixels top and bottom and 10 pixels left and right.
            res.setBorder(new EmptyBorder(new Insets(20, 10, 20, 10)));
        }
        if (trueFalseColumn) {
            // Opaque, so the background colour is actually filled.
            res.setOpaque(true);
        }
        return res;
    }

    /**
     * Creates cell area.
     * 设置显示区域
     */
    class CellArea extends DefaultTableCellRenderer {

        /**
         * Externalizing serial id.
         */
        private static final long serialVersionUID = 1L;

        private String text;

        protected int rowIndex;

        protected int columnIndex;

        protected JTable table;

        protected Font font;

        /**
         * Paragraphs start attribute.
         * 段落开始位置
         */
        private int paragraphStart;

        /**
         * Paragraphs end attribute.
         * 段落结束位置
         */
        private int paragraphEnd;

        /**
         * The line attribute.
         * 行格式
         */
        private LineBreakMeasurer lineMeasurer;

        /**
         * Creates cell area.
         * @param value JTable value
         * @param table JTable reference
         * @param row JTable row
         * @param column JTable column
         * @param isSelected flag - Cell in selection mode
         * @param baseFont flag - bold font
         */
        public CellArea(String value, JTable table, int row, int column, boolean isSelected, boolean baseFont) {
            text = value;
            rowIndex = row;
            columnIndex = column;
            this.table = table;
            font = this.table.getFont();
            font = font.deriveFont(baseFont ? Font.BOLD : Font.PLAIN);
            if (isSelected) {
                setForeground(this.table.getSelectionForeground());
                setBackground(this.table.getSelectionBackground());
            }
        }

        /**
         * Paints the cell component.
         * 画图片
         */
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (text == null || text.isEmpty()) {
                return;
            }
            Graphics2D g2d = (Graphics2D) g;
            // The measurer is built on the first paint and reused. Each cell object holds one
            // fixed text, and the first graphics' render context is kept.
            if (lineMeasurer == null) {
                AttributedString paragraph = new AttributedString(text);
                AttributedCharacterIterator attributedCharacterIterator = paragraph.getIterator();
                //返回此迭代器的开始索引
                paragraphStart = attributedCharacterIterator.getBeginIndex();
                //返回此迭代器的结束索引
                paragraphEnd = attributedCharacterIterator.getEndIndex();
                // Only the bold weight is taken from font into the attributed text.
                if (font.isBold()) {
                	// AttributedString 的起始和结束位置之间的数据
                    paragraph.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, paragraphStart, paragraphEnd);
                }
                // font render context of the graphics
                FontRenderContext frc = g2d.getFontRenderContext();
                lineMeasurer = new LineBreakMeasurer(attributedCharacterIterator, BreakIterator.getWordInstance(), frc);
            }
            // width of the column at the column index
            TableColumn tableColumn = table.getColumnModel().getColumn(columnIndex);
            // Lines wrap at the column width less the border insets, but at no less than 0: a
            // negative width makes the line measurer fail.
            Insets insets = getInsets();
            float formatWidth = (float) Math.max(0, tableColumn.getWidth() - insets.left - insets.right);
            lineMeasurer.setPosition(paragraphStart);
            float y = insets.top;
            while (lineMeasurer.getPosition() < paragraphEnd) {
            	// 获取行的位置
            	// formatWidth是指第一个位置的开始索引和要排列的下一行中的第一个字符的开始索引之间的最小区域长度
            	int next = lineMeasurer.nextOffset(formatWidth);
                int offset = next;
                // Lines also end at an embedded '\n', keeping the newline at the end of the line.
                // With room for 30 characters and text "ab\ncd", the first line ends at offset 3.
                if (offset <= text.length()) {
                    //返回此迭代器的当前索引
                	int textPos = lineMeasurer.getPosition();
                    for (; textPos < next; textPos++) {
                        char ch = text.charAt(textPos);
                        if (ch == '\n') {
                            offset = textPos + 1;
                            break;
                        }
                    }
                }
                //Return the next layout in the paragraph
                TextLayout layout = lineMeasurer.nextLayout(formatWidth, offset, false);
                // 在构每一行的时候，就可以对其进行水平位置的控制
                float x = insets.left + (layout.isLeftToRight() ? 0 : (formatWidth - layout.getAdvance()));
                y += layout.getAscent();
                // Draw this TextLayout at (x,y) in the specified Graphics2D context.
                layout.draw(g2d, x, y);
                y += (layout.getDescent() + layout.getLeading());
            }
            // now y = total height
            int height = (int) y + insets.bottom + 5;
            if (table.getRowHeight(rowIndex) < height) {
                table.setRowHeight(rowIndex, height);
            }
        }
    }
}
