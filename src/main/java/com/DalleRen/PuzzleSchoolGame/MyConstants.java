/*
 * Device model name and its XML file name, used together when MiJiaSDKUtil registers the device
 * model.
 */
package com.DalleRen.PuzzleSchoolGame;

public class MyConstants {
	
	// 米家平台分配的参数
    /**
     * JIQID_ROBOT_CUBE 设备型号
     * */
	public static final String JIQID_ROBOT_CUBE = "jiqid.robot.cube";  
	public static final String JIQID_ROBOT_CUBE_XML = "jiqid.robot.cube.xml"; 
}
