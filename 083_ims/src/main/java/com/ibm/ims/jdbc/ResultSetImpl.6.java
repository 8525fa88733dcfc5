package com.ibm.ims.jdbc;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.PathImpl;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ResultSetImpl implements ResultSet{
	
	private ArrayList<PathImpl> cachedRows = null;

	/**
	 * Returns a new sorted list and leaves cachedRows2 unchanged.
	 */
	private ArrayList<PathImpl> mergeSortFields(ArrayList<PathImpl> cachedRows2)
			throws SQLException {

		int size = 0;
		PathImpl[] origArray = (PathImpl[]) cachedRows2
				.toArray(new PathImpl[cachedRows2.size()]);

		size = origArray.length;

		if (size <= 1) {
			// Are we at a base case.
			if (size == 0) {
				return new ArrayList<PathImpl>();
			} else {
				ArrayList<PathImpl> baseList = new ArrayList<PathImpl>(1);
				baseList.add(origArray[0]);

				return baseList;
			}
		} else {
			// Split the List
			int middle = size / 2;
			// With size 5, middle is 2, so the left half gets rows 0-1 and the right half rows
			// 2-4.
			ArrayList<PathImpl> leftList = new ArrayList<PathImpl>(middle);
			ArrayList<PathImpl> rightList = new ArrayList<PathImpl>(size
					- middle);

			for (int i = 0; i < middle; i++) {
				leftList.add(origArray[i]);
			}

			for (int i = middle; i < size; i++) {
				rightList.add(origArray[i]);
			}

			leftList = mergeSortFields(leftList);
			rightList = mergeSortFields(rightList);

			try {
				leftList = merge(leftList, rightList);
				return leftList;
			} catch (DLIException e) {
				SQLException ex = new SQLException(e.toString());
				ex.initCause(e);
				throw ex;
			}

		}
	}

	/**
	 * Consumes both input lists: each row is removed from the head of its list as it is copied
	 * into the result.
	 */
	private ArrayList<PathImpl> merge(ArrayList<PathImpl> leftList,
			ArrayList<PathImpl> rightList) throws SQLException, DLIException {
		// Merge the two lists together in increasing order.
		ArrayList<PathImpl> arr = new ArrayList<PathImpl>();
		int leftSize;
		int rightSize;

		while (leftList.size() > 0 && rightList.size() > 0) {
			PathImpl left = leftList.get(0);
			PathImpl right = rightList.get(0);

			// Taking the left row on ties (<= 0) keeps rows that compare equal in their original
			// order, so the sort is stable.
			if (compareRow(left, right) <= 0) {
				arr.add(left);
				leftList.remove(0);
			} else {
				arr.add(right);
				rightList.remove(0);
			}
		}

		// Once either list is empty, the other's remaining rows are already in order and are
		// appended unchanged.
		leftSize = leftList.size();
		rightSize = rightList.size();

		if (leftSize > 0) {
			for (int i = 0; i < leftSize; i++) {
				arr.add(leftList.get(i));
			}
		}

		if (rightSize > 0) {
			for (int i = 0; i < rightSize; i++) {
				arr.add(rightList.get(i));
			}
		}

		return arr;
	}

	/**
	 * Sorts cachedRows in place and does nothing when there are fewer than two rows.
	 */
	private void orderResults() throws SQLException {
		// Insertion sort of the cached rows, ordered by compareRow.
		try {

			int size = cachedRows.size();
			int holePosition;
			PathImpl key = null;

			for (int i = 1; i < size; i++) {
				holePosition = i;
				key = cachedRows.get(i);

				// A row shifts right only when its left neighbour compares strictly greater, so
				// equal rows keep their order.
				while (holePosition > 0) {
					// If key is smaller than the element to its left, move
					// element right to make room for the key. Otherwise,
					// put the key to the right of the element to its left.
					if (compareRow(cachedRows.get(holePosition - 1), key) >= 1) {
						cachedRows.set(holePosition, cachedRows
								.get(holePosition - 1));
						holePosition--;
					} else {
						break;
					}
				}
				cachedRows.set(holePosition, key);
			}
		} catch (DLIException e) {
			SQLException ex = new SQLException(e.toString());
			ex.initCause(e);
			throw ex;
		}
	}

}
