/*
 * Groups a fixed array of items into connected components by recording pairwise links in a boolean
 * matrix. Items are matched by reference identity and found by scanning the array from its end.
 * Links stay in the upper triangle until getComponents runs symmetrize, closeTransitively and
 * buildComponents in that order. Those steps change the matrix in place, so edges added afterwards
 * are not closed over unless the steps run again.
 */
package com.bravetor.soar.optimizer.codec;

import java.util.ArrayList;
import java.util.List;

public class TransitiveGraph<T> {
    public T[] items;
    public boolean[][] related;
    public int size;

    public TransitiveGraph(T[] items_arg) {
        size=items_arg.length;
        items=items_arg;
        related=new boolean[size][size];
    }

    /**
     * Returns false and records nothing if either item is absent; the scan stops once both indices
     * are known, and passing one item twice marks its diagonal cell.
     */
    public boolean addEdge(T lower, T higher) {
        int lowerIndex=-1;
        int higherIndex=-1;
        int i=size;
        while (--i >= 0 && (lowerIndex==-1 || higherIndex==-1)) {
            if (items[i]==lower) {
                lowerIndex=i;
            }
            if (items[i]==higher) {
                higherIndex=i;
            }
        }
        if ((lowerIndex==-1) || (higherIndex==-1)) {
            return false;
        }
        setEdge(lowerIndex,higherIndex);
        return true;
    }

    public boolean addEdges(T source, T[] targets) {
        return addEdgesInRange(source,targets,0,targets.length - 1);
    }

    /**
     * end is inclusive and targets run from end down to start; because of the short-circuit, once
     * a target is missing the remaining lower-indexed targets are skipped and the result is false.
     */
    public boolean addEdgesInRange(T source, T[] targets, int start, int end) {
        int index=-1;
        int i=size;
        while (--i >= 0) {
            if (items[i]==source) {
                index=i;
                break;
            }
        }
        if (index==-1) {
            return false;
        }
        boolean success=true;
        for (int t=end; t >= start; t--) {
            success=success && addEdgeToIndex(index,targets[t]);
        }
        return success;
    }

    /**
     * Every item must be present or the method returns false before setting any edge; otherwise
     * every pair in the chain is linked, so three items give three edges.
     */
    public boolean addChain(T[] items_arg) {
        int len=items_arg.length;
        int n=size;
        int[] indices=new int[len];
        int rank=-1;
        for (int k=0; k < len; k++) {
            int oldRank=rank;
            Object obj=items_arg[k];
            int j=n;
            while (--j >= 0) {
                if (items[j]==obj) {
                    indices[++rank]=j;
                    break;
                }
            }
            if (oldRank==rank) {
                return false;
            }
        }
        for (int m=0; m < len - 1; m++) {
            int idx=indices[m];
            int q=m;
            while (++q < len) {
                setEdge(idx,indices[q]);
            }
        }
        return true;
    }

    private boolean addEdgeToIndex(int lowerIndex, T higher) {
        int higherIndex=-1;
        int i=size;
        while (--i >= 0) {
            if (items[i]==higher) {
                higherIndex=i;
                break;
            }
        }
        if (higherIndex==-1) {
            return false;
        }
        setEdge(lowerIndex,higherIndex);
        return true;
    }

    // edges are stored in the upper triangle only until symmetrize()
    private void setEdge(int a, int b) {
        if (a < b) {
            related[a][b]=true;
        } else {
            related[b][a]=true;
        }
    }

    /**
     * The order matters: closure needs links in both directions, and buildComponents needs the
     * closed matrix.
     */
    public ArrayList<int[]> getComponents() {
        symmetrize();
        closeTransitively();
        return buildComponents();
    }

    /**
     * Before symmetrize a row holds only links to higher-indexed items; results come in descending
     * index order, and an unknown item gives an empty list.
     */
    public List<T> successorsOf(T obj) {
        ArrayList<T> result=new ArrayList<T>();
        int idx=indexOf(obj);
        if (idx != -1) {
            boolean[] row=related[idx];
            int i=row.length;
            while (--i >= 0) {
                if (row[i]) {
                    result.add(items[i]);
                }
            }
        }
        return result;
    }

    private int indexOf(Object value) {
        int i=size;
        while (--i >= 0) {
            if (items[i]==value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies each upper-triangle link to its mirror cell so every row shows links in both
     * directions.
     */
    public void symmetrize() {
        int i=size;
        while (--i >= 0) {
            boolean[] row=related[i];
            int j=size;
            while (--j > i) {
                if (row[j]) {
                    related[j][i]=true;
                }
            }
        }
    }

    /**
     * Marks each item as related to itself so a lone item forms its own component, then, for each
     * intermediate j, gives every row that reaches j all of j's links.
     */
    public void closeTransitively() {
        int i=size;
        while (--i >= 0) {
            boolean[] row=related[i];
            row[i]=true;
        }
        for (int j=0; j < size; j++) {
            boolean[] outer=related[j];
            for (int k=0; k < size; k++) {
                boolean[] inner=related[k];
                if (inner[j]) {
                    for (int m=0; m < size; m++) {
                        if (outer[m]) {
                            inner[m]=true;
                        }
                    }
                }
            }
        }
    }

    /**
     * After closure each row lists its whole component, so the first unseen item's row is taken
     * whole and its members marked seen; with a link 0-1 and item 2 alone the result is [0,1] and
     * [2].
     */
    private ArrayList<int[]> buildComponents() {
        ArrayList<int[]> result=new ArrayList<int[]>(size >> 1);
        int[] seen=new int[size];
        for (int start=0; start < size; start++) {
            if (seen[start]==0) {
                boolean[] row=related[start];
                int count=0;
                for (int j=0; j < size; j++) {
                    int delta=row[j] ? 1 : 0;
                    count+=delta;
                }
                int[] component=new int[count];
                int k=-1;
                for (int j=0; j < size; j++) {
                    if (row[j]) {
                        component[++k]=j;
                        seen[j]=1;
                    }
                }
                result.add(component);
                seen[start]=1;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buffer=new StringBuffer();
        for (int i=0; i < size; i++) {
            boolean[] row=related[i];
            buffer.append("[");
            for (int j=0; j < size; j++) {
                if (row[j]) {
                    buffer.append("(").append(items[i]).append('-').append(items[j]).append("),");
                }
            }
            buffer.append("]\n");
        }
        return buffer.toString();
    }
}
