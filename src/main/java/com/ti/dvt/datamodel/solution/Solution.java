package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.ui.views.core.ViewModel;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A solution file: an XMLDecoder document holding the solution's DataModel and, after it, its
 * ViewModel when the solution has views.
 */
public class Solution {
	public static String defaultExtension = ".sln";

	private File file;
	private DataModel dataModel;
	private ViewModel viewModel = new ViewModel();

	/**
	 * Reads the data model and, when the file holds one, the view model from the file; throws
	 * when the file does not hold a data model.
	 */
	Solution(String fileName) throws IOException {
		// Absolute, so getPath has a parent folder even for a bare name like "s.sln".
		file = new File(fileName).getAbsoluteFile();
		// The listener rethrows, so decoding errors reach the catch below and become IOException.
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(
				new FileInputStream(file)), null, e -> {
			throw new IllegalArgumentException(e);
		});
		try {
			dataModel = (DataModel) decoder.readObject();
			try {
				// With only one object in the file XMLDecoder throws
				// ArrayIndexOutOfBoundsException here.
				viewModel = (ViewModel) decoder.readObject();
			} catch (ArrayIndexOutOfBoundsException e) {
				// no view model: the solution keeps an empty one
			}
		} catch (RuntimeException e) {
			throw new IOException(fileName + " holds no data model", e);
		} finally {
			decoder.close();
		}
		// Adds every processor the connections reach from the sources.
		dataModel.configureProcessor(null);
	}

	public String getName() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Only the last dot is cut: "a.b.sln" gives "a.b".
		return dot == -1 ? name : name.substring(0, dot);
	}

	public String getPath() {
		return file.getParent();
	}

	public String getAbsoluteName() {
		// The name without its extension: /p/s.sln gives /p/s.
		return getPath() + File.separator + getName();
	}

	public DataModel getDataModel() {
		return dataModel;
	}

	public ViewModel getViewModel() {
		return viewModel;
	}

	public void close() {
		SolutionManager.getDefault().closeSolution(this);
	}
}
