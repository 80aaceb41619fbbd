/*
 * Sorts a float array in place in ascending order with recursive quicksort, while index_array is
 * swapped in step so that getIndex()[k] gives the original position of the k-th smallest value.
 * All sorting happens in the constructor, and getArray returns the very array that was passed in.
 */
package ixvalio;

public class QuickSort  {

	private float[] theArray;
        private int[] index_array;
	
	public QuickSort(float[] theArray) {
		this.theArray = theArray;

                index_array = new int[theArray.length];
                for(int i=0; i<theArray.length; i++) {
                    index_array[i] = i;
                }
                recQuickSort(0, theArray.length - 1);
        }

        public float[] getArray() {
            return theArray;
        }      

	public int[] getIndex() {
            return index_array;
        }
	
	/**
	 * Ranges of zero or one element stop the recursion, so an empty array, with right equal to -1,
	 * returns at once.
	 */
	private void recQuickSort(int left, int right) {
            int size = right - left;
            if (size <= 0) {
                return;
            }

            float pivot = theArray[right];
            int partition = partitionIt(left, right, pivot);

            recQuickSort(left, partition - 1);
            recQuickSort(partition + 1, right);
        }

        /**
         * The pivot is the last element, so the left scan always stops at index right at the
         * latest. Example [3,1,2]: the pivot is 2, the scans swap 3 and 1 to give [1,3,2], then
         * meet, and the final swap gives [1,2,3] with index_array [1,2,0].
         */
        private int partitionIt(int left, int right, float pivot) {
            int leftPtr = left - 1;
            int rightPtr = right;

            while (true) {
                while (theArray[++leftPtr] < pivot) {
                }

                while (rightPtr > 0 && theArray[--rightPtr] > pivot) {
                }
		
                if (leftPtr >= rightPtr) {
                    break;
                } else  {
                    swap(leftPtr, rightPtr);
                }
            }

            swap(leftPtr, right);

            return leftPtr;
        }

	/**
	 * Swapping both arrays together is what keeps each index paired with its value.
	 */
	private void swap(int index1, int index2) {
            float temp;
            temp = theArray[index1];
            theArray[index1] = theArray[index2];
            theArray[index2] = temp;

            int i_temp;
            i_temp = index_array[index1];
            index_array[index1] = index_array[index2];
            index_array[index2] = i_temp;
        }
}
