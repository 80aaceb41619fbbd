/*
 * Binary min-heap of mydata ordered by getError, stored from slot 1 of heapArray. edge_table maps
 * each edge index to the slot now holding it, so update can find an element by edge index and sift
 * it; every insert, removal and sift writes the new slot back. An entry of 0 means never inserted
 * or already removed, -1 is set by deletedEdgeIndex and -2 by check. Capacity is fixed at
 * construction.
 */
package ixvalio;


public class heap {
    private int MAX_HEAP;
    private mydata[] heapArray;
    private int size=0;
    private int[] edge_table;
    
    /**
     * Slot 0 is unused, hence MAX_HEAP+1; edge indices must fall within 0 to MAX_HEAP to fit
     * edge_table.
     */
    public heap(int max_heap) {
        MAX_HEAP=max_heap;
        heapArray = new mydata[MAX_HEAP+1];
        edge_table = new int[MAX_HEAP+1];
    }
    
    /**
     * Default capacity of one million elements.
     */
    public heap() {
        MAX_HEAP=1000*1000;
        heapArray = new mydata[MAX_HEAP+1];
        edge_table = new int[MAX_HEAP+1];
    }


    /**
     * Sifts the root down: at each level the smaller child moves up into the hole until temp's
     * error is no larger than that child's. Example with the root 0.9 over children 0.2 and 0.5:
     * 0.2 moves to slot 1 and 0.9 continues from slot 2.
     */
    private void downheap() {
        mydata temp = heapArray[1];
        int i;
        int child;
        
        // i at most size/2 guarantees slot i has at least a left child.
        for(i=1;i<=size/2;i=child) {
            child=i*2;
            if(child+1 <= size)  {
				if(heapArray[child].getError() > heapArray[child+1].getError()) {
                    child++;
                }
            }
            if(temp.getError()<=heapArray[child].getError())  break;
            heapArray[i] = heapArray[child];
            edge_table[heapArray[child].getEdgeIndex()] = i;
        }
        heapArray[i]=temp;
        edge_table[temp.getEdgeIndex()] = i;
    }
    
    public mydata delete_min() {
        if(size<1) return null;
        mydata min=heapArray[1];
        heapArray[1] = heapArray[size--];
        edge_table[(heapArray[1].getEdgeIndex())]=1;
        // Cleared after the move: when min was the only element, the move put it back in slot 1.
        edge_table[min.getEdgeIndex()]=0;
        if(size>1) downheap();
        return min;
    }
    
    /**
     * Sifts up: parents with a larger error move down one level. Example: 0.1 inserted at slot 4,
     * under 0.3 at slot 2 and 0.2 at slot 1, moves both down and lands in slot 1.
     */
    private void upheap(int location) {
        mydata temp=heapArray[location];
        while((location>1)&&(heapArray[location/2].getError()>temp.getError())) {
            heapArray[location] = heapArray[location/2];
            edge_table[(heapArray[location/2].getEdgeIndex())]=location;
            location/=2;
        }
        heapArray[location] = temp;
        edge_table[temp.getEdgeIndex()]=location;
    }
    
    public void insert(mydata a) {
        // A full heap ends the whole process with exit status 0 rather than throwing.
        if(size>=MAX_HEAP) {
            System.err.println("We can't regist the heap...");
            System.exit(0);
        }
        heapArray[++size]=a;
          
        edge_table[heapArray[size].getEdgeIndex()]=size;
        upheap(size);
    }
    
    /**
     * Same sift-down as downheap(), but starting from any slot; update uses it after raising an
     * error.
     */
    private void downheap(int a) {
        mydata temp=heapArray[a];
        int i=a;
        int child;
        
        for(i=a;i<=size/2;i=child) {
            child=i*2;
            if(child+1 <= size)  {
                if(heapArray[child].getError()>heapArray[child+1].getError()) {
                    child++;
                }
            }
            if(temp.getError()<=heapArray[child].getError()) break;
            heapArray[i] = heapArray[child];
            edge_table[heapArray[child].getEdgeIndex()] = i;
        }
        heapArray[i]=temp;
        edge_table[temp.getEdgeIndex()] = i;
    }
    
    /**
     * True for an entry that is a slot or marked -2; 0 and -1 give false.
     */
    public boolean existEdge(int a) {
        boolean temp = false;
        if((edge_table[a]==-2)||(edge_table[a]>0)) {
            temp = true;
        }
        if(edge_table[a]==-1) {
            temp=false;
        }
        return temp;
    }
    
    /**
     * Raw edge_table entry: a slot number or one of the markers 0, -1 or -2.
     */
    public int get_check(int a) {
        return edge_table[a];
    }
    
    public void deletedEdgeIndex(int a) {
        edge_table[a]=-1;
    }
    
    public void check(int a) {
        edge_table[a]=-2;
    }
    
    /**
     * Only an edge currently in the heap (positive entry) can be updated; anything else ends the
     * process. A lower error sifts up and a higher or equal one sifts down.
     */
    public void update(double new_error, int edge_index) {
        if(edge_table[edge_index] > 0) {
            int location = edge_table[edge_index];
            double temp = heapArray[location].getError();
            heapArray[location].setError(new_error);
            if(temp>new_error) {
                upheap(location);
            } else {
                downheap(location);
            }
        } else {
            System.err.println("No such edge_index!! "+edge_index);
            System.exit(0);
        }
    }
    
    
    /**
     * Stress test: inserts ten million random errors, gives each a new random error, then pops
     * them all and exits with -1 unless each popped error is strictly larger than the one before.
     */
    public static void main(String args[]) {
        int max_heap =10*1000*1000;
        heap test=new heap(max_heap);
        mydata[] tt = new mydata[max_heap];
        
        for(int i=0;i<tt.length;i++) {
            tt[i]=new mydata(Math.random(),i+1);
            test.insert(tt[i]);
        }
        
        for(int i=0;i<max_heap;i++) {
            test.update(Math.random(), i+1);
        }
        
        mydata error = test.delete_min();
        for(int i=0;i<max_heap-1;i++) {
            mydata test_data=test.delete_min();
            if(error.getError()>=test_data.getError()) {
                System.out.println("Error: "+test_data.getError());
                System.exit(-1);
            }
            System.out.println("heap: "+test_data.getError()+", "+test_data.getEdgeIndex());
            error = test_data;
        }
    }
    
    /**
     * Checks that each slot's edge_table entry points back to it, then lists edge_table for edge
     * indices 1 to MAX_HEAP.
     */
    public void print() {
        for(int i=1;i<=size;i++) {
            if(edge_table[heapArray[i].getEdgeIndex()]==i) {
                System.out.println(i+";"+(heapArray[i].getError())+", "+heapArray[i].getEdgeIndex());
            } else {
                System.out.println("Error!!!!");
            }
        }
        System.out.println();
        for(int i=1;i<=MAX_HEAP;i++) {
            // Only a positive entry is a slot; 0, -1 and -2 have no element to show.
            System.out.println(edge_table[i]+";"+(edge_table[i]>0 ? heapArray[edge_table[i]].getError() : ""));
        }
    }
    
    /**
     * Dumps only the raw edge_table entries.
     */
    public void print2() {
        System.out.println();
        for(int i=1;i<=MAX_HEAP;i++) {
            System.out.println(edge_table[i]+";");
        }
    }

}
