/*
 * A Simple XML Visitor that removes the "class" attribute from each element as it is written, so
 * the serialized XML carries no such attribute. read leaves input nodes unchanged.
 */
package com.drasavan.ra_54_kyoya;

import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Visitor;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

/**
 * 書き込み時のデータから"class"属性を除去するビジター.
 */
public class RemoveClassAttributeVisitor implements Visitor {

    @Override
    public void read(Type type, NodeMap<InputNode> node) throws Exception {

    }

    @Override
    public void write(Type type, NodeMap<OutputNode> node) throws Exception {
        OutputNode outputNode = node.getNode();

        NodeMap<OutputNode> nodeMap = outputNode.getAttributes();
        nodeMap.remove("class");
    }
}
