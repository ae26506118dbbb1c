package com.allelia.jscheduler.ui.misc;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Job/folder data transfer.
 * 不同框之间可以进行拖动
 * 
 */
public class JobTransferable implements Transferable {

    /**
     * Data flavor of the transfer.
     */
    public static DataFlavor FLAVOUR;
    static {
        try {
            // This MIME type transfers an in-JVM object reference, so the object itself is handed
            // over. If construction throws, the trace is printed and FLAVOUR stays null.
            FLAVOUR = new DataFlavor("application/x-java-jvm-local-objectref");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Drag and drop source node
     * 拖动的源节点
     */
    private DefaultMutableTreeNode sourceNode;

    /**
     * Data flavour flag (left/right panel)
     */
    private boolean isLeft;

    /**
     * 类型
     */
    private int type;

    /**
     * Sets node and flavour.
     * 初始化赋值
     * @param sourceNode
     * @param isLeft
     */
    public JobTransferable(DefaultMutableTreeNode sourceNode, boolean isLeft, int type) {
        this.sourceNode = sourceNode;
        this.isLeft = isLeft;
        this.type = type;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { FLAVOUR };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavour) {
        // Only the single local-reference flavour is supported.
        return FLAVOUR.equals(flavour);
    }

    @Override
    public Object getTransferData(DataFlavor flavour) throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavour))
            throw new UnsupportedFlavorException(flavour);
        // The transfer data is this object. Receivers cast it back to read the node, the panel
        // side and the type.
        return this;
    }

    /**
     * Returns source node.
     * 获取当前的拖动节点
     * @return source node
     */
    public DefaultMutableTreeNode getSourceNode() {
        return sourceNode;
    }

    /**
     * @return left/right panel flag
     */
    public boolean isLeft() {
        return isLeft;
    }

    /**
     * @return transfer type
     */
    public int getType() {
        return type;
    }
}
