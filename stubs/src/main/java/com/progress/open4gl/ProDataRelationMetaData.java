/* Stand-in for the Progress Open Client class of this name (not served by any registry): own code, only the members this project calls. */
package com.progress.open4gl;

/** A parent-child relation between two tables of a dataset; pairs is "parentField,childField,...". */
public class ProDataRelationMetaData {
    private final String name;
    private final int parentIndex;
    private final int childIndex;
    private final String pairs;

    public ProDataRelationMetaData(String name, int parentIndex, int childIndex, int numPairs, String pairs) {
        this.name = name;
        this.parentIndex = parentIndex;
        this.childIndex = childIndex;
        this.pairs = pairs;
    }

    public String getName() {
        return name;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public String[] getPairs() {
        return pairs.split(",");
    }
}
