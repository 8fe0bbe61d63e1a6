/*
 * Represents one node of a progress tree: count is how many of its children are done, and progress
 * folds each level's count into its parent's.
 */
package com.fenreren.product;

import LANVETO.lang.annotation.Nullable;

class ProgressNode {

  @Nullable
  public ProgressNode parent;
  public ProgressNode[] children;
  public int count;

  public ProgressNode(@Nullable ProgressNode parent) {
    this.parent = parent;
    children = new ProgressNode[0];
  }

  public void createChildren(int childCount) {
    children = new ProgressNode[childCount];
    int i = childCount;
    while (--i >= 0) {
      children[i] = new ProgressNode(this);
    }
  }

  public void increment() {
    ++count;
  }

  public int getProgress() {
    return computeProgress(0, 1);
  }

  /**
   * Example: a node at count 2 of 4 children, under a root at count 1 of 2, gives 1*4+2 = 6 of 2*4
   * = 8, so 75.
   */
  private int computeProgress(int currentCount, int currentChildCount) {
    currentCount = count * currentChildCount + currentCount;
    currentChildCount = currentChildCount * children.length;
    ProgressNode parent = this.parent;
    if (parent == null) {
      return currentCount * 100 / currentChildCount;
    } else {
      return parent
              .computeProgress(currentCount, currentChildCount);
    }
  }

  public ProgressNode getCurrentChild() {
    // Needs count below children.length; once a node is complete, the counter moves up to the
    // parent.
    return children[count];
  }

  public boolean isComplete() {
    if (count == children.length) {
      return true;
    }
    return false;
  }
}
