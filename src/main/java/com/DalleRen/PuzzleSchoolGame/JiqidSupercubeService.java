/*
 * Keeps the cube it belongs to, fixed at construction, and a Service that setService may replace
 * later.
 */
package com.DalleRen.PuzzleSchoolGame;

import com.miot.common.device.Service;

/**
 * Holds the supercube service of one JiqidSupercube.
 */
public class JiqidSupercubeService {

	private final JiqidSupercube mDevice;

	private Service mService;

	public JiqidSupercubeService(JiqidSupercube device) {
		mDevice = device;
	}

	public void setService(Service service) {
		mService = service;
	}
}
