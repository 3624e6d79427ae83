// Stand-in for the chart library's data series: a titled list of (x, y) points kept in ascending
// x order, so the line is drawn left to right whatever the order of add() calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private final String title;
	private final List<Double> xs = new ArrayList<Double>();
	private final List<Double> ys = new ArrayList<Double>();

	public XYSeries(String title) {
		this.title = title;
	}

	/**
	 * A point with the same x as earlier ones goes after them.
	 */
	public void add(double x, double y) {
		int index = xs.size();
		while (index > 0 && xs.get(index - 1) > x) {
			index--;
		}
		xs.add(index, x);
		ys.add(index, y);
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}
}
