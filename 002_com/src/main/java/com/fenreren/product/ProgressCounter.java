package com.fenreren.product;

/** Implementation of ProgressCounter. */
public class ProgressCounter {

  public ProgressNode root;

  /** Create a progress counter with 1 subtask, initially created. */
  public ProgressCounter() {
    this(1);
  }

  /**
   * Create a progress counter with a given number
   * of subtask, initially created.
   *
   * @param childCount the number of subtasks.
   */
  public ProgressCounter(int childCount) {
    root = new ProgressNode(null);
    root.createChildren(childCount);
  }

  /**
   * Enter a subtask.
   *
   * @param childCount the number of subtasks.
   */
  public final void enterSubtask(int childCount) {
    // root is always the node being counted; entering uses the child at index count, so count must
    // be below the child count.
    root = root.getCurrentChild();
    root.createChildren(childCount);
  }

  /** Increment the number of step done. */
  public void step() {
    // A finished subtask hands back to its parent, whose increment then counts that subtask as one
    // step done.
    if (root.isComplete()) {
      ProgressNode parent = root.parent;
      assert parent != null;
      root = parent;
    }
    root.increment();
  }

  /**
   * Compute the progress of the counter.
   * @return a percentage.
   */
  public int getProgress() {
    return root.getProgress();
  }
}
