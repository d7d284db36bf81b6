/*
 * Maps a zero-based timetable row to a Chinese numeral section name, row 0 giving 一 through row 6
 * giving 七.
 */
package com.dalvedor.fspackage.utils;

public class TimeTableSections {
	public static  String section(int row){
		  String sectionName = "";
		  switch (row) {
		  case 0:
			  sectionName = "一";
			  break;
		  case 1:
			  sectionName = "二";
			  break;

		  case 2:
			  sectionName = "三";
			  break;

		  case 3:
			  sectionName = "四";
			  break;

		  case 4:
			  sectionName = "五";
			  break;

		  case 5:
			  sectionName = "六";
			  break;

		  case 6:
			  sectionName = "七";
			  break;

		  // Rows outside 0 to 6, such as -1 or 7, land here and return the empty name.
		  default:
			  break;
		  }
		return sectionName;
	}

}
