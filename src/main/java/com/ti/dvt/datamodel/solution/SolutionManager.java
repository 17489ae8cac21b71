package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.ui.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * The open solutions and the active one.
 */
public class SolutionManager {
	/**
	 * One manager for the whole program; getDefault always returns it.
	 */
	private static SolutionManager manager = new SolutionManager();

	private ArrayList<Solution> solutions = new ArrayList<Solution>();
	private int activeSolIndex = -1;
	private boolean multiSolution = false;

	public static SolutionManager getDefault() {
		return manager;
	}

	/**
	 * Opens the solution file and makes it active; returns null (logged) when it cannot be read.
	 */
	public Solution openSolution(String fileName) {
		try {
			Solution solution = new Solution(fileName);
			solutions.add(solution);
			// The newest solution becomes active; the multiSolution flag is not consulted here.
			activeSolIndex = solutions.size() - 1;
			return solution;
		} catch (Exception e) {
			Logger.error("Cannot open solution " + fileName, e, "SolutionManager");
			return null;
		}
	}

	void closeSolution(Solution solution) {
		// The active solution is found again by identity after the removal. With [a, b, c] and b
		// active, closing b makes c active; closing a keeps b, now at 0; an empty list gives -1.
		Solution active = getActiveSolution();
		solutions.remove(solution);
		activeSolIndex = solutions.indexOf(active);
		if (activeSolIndex == -1)
			activeSolIndex = solutions.size() - 1;
	}

	public int getNumSolution() {
		return solutions.size();
	}

	public Solution getSolution(int i) {
		return solutions.get(i);
	}

	public void setActiveSolIndex(int i) {
		// i must be -1 or a valid index; otherwise getActiveSolution throws.
		activeSolIndex = i;
	}

	private Solution getActiveSolution() {
		return activeSolIndex == -1 ? null : solutions.get(activeSolIndex);
	}

	public boolean canOpenMultiSolution() {
		return multiSolution;
	}

	public void setMultiSolution(boolean multiSolution) {
		this.multiSolution = multiSolution;
	}

	/**
	 * The active solution's folder, or "" when none is open.
	 */
	public String getActiveSoltionPath() {
		Solution active = getActiveSolution();
		return active == null ? "" : active.getPath();
	}

	/**
	 * A relative name is taken against the active solution's folder.
	 */
	public String findAbsoluteFileName(String name) {
		// Returned unchanged when absolute or when no solution is active.
		if (new File(name).isAbsolute() || getActiveSolution() == null)
			return name;
		return new File(getActiveSoltionPath(), name).getPath();
	}
}
