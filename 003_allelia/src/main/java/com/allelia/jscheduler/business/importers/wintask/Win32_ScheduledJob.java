/*
 * Holds one scheduled job record whose fields mirror the columns of the sample listing above, and
 * converts its two day bitmasks into the scheduler's forms. The weekday method reorders bits so
 * that Sunday comes first, and the month-day method expands the mask into day numbers. Both
 * methods only read DaysOfWeek and DaysOfMonth, so callers must set those fields before calling.
 * Nothing here parses text or fills the fields itself.
 */
package com.allelia.jscheduler.business.importers.wintask;

import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.PrimitiveList;

import java.util.Date;

// Consts
// Days of Week
// 1 = 00000000000000000000000000000001 = Monday
// 2 = 00000000000000000000000000000010 = Tuesday
// 4 = 00000000000000000000000000000100 = Wednesday
// 8 = 00000000000000000000000000001000 = Thursday
// 16 = 00000000000000000000000000010000 = Friday
// 32 = 00000000000000000000000000100000 = Saturday
// 64 = 00000000000000000000000001000000 = Sunday
//
//Days of Month
// 1 = 00000000000000000000000000000001 = 1st
// 2 = 00000000000000000000000000000010 = 2nd
// 4 = 00000000000000000000000000000100 = 3rd
// 8 = 00000000000000000000000000001000 = 4th
// 16 = 00000000000000000000000000010000 = 5th
// 32 = 00000000000000000000000000100000 = 6th
// 64 = 00000000000000000000000001000000 = 7th
// 128 = 00000000000000000000000010000000 = 8th
// 256 = 00000000000000000000000100000000 = 9th
// 512 = 00000000000000000000001000000000 = 10th
// 1024 = 00000000000000000000010000000000 = 11th
// 2048 = 00000000000000000000100000000000 = 12th
// 4096 = 00000000000000000001000000000000 = 13th
// 8192 = 00000000000000000010000000000000 = 14th
// 16384 = 00000000000000000100000000000000 = 15th
// 32768 = 00000000000000001000000000000000 = 16th
// 65536 = 00000000000000010000000000000000 = 17th
// 131072 = 00000000000000100000000000000000 = 18th
// 262144 = 00000000000001000000000000000000 = 19th
// 524288 = 00000000000010000000000000000000 = 20th
// 1048576 = 00000000000100000000000000000000 = 21st
// 2097152 = 00000000001000000000000000000000 = 22nd
// 4194304 = 00000000010000000000000000000000 = 23rd
// 8388608 = 00000000100000000000000000000000 = 24th
// 16777216 = 00000001000000000000000000000000 = 25th
// 33554432 = 00000010000000000000000000000000 = 26th
// 67108864 = 00000100000000000000000000000000 = 27th
// 134217728 = 00001000000000000000000000000000 = 28th
// 268435456 = 00010000000000000000000000000000 = 29th
// 536870912 = 00100000000000000000000000000000 = 30th
// 1073741824 = 01000000000000000000000000000000 = 31st	

// ----------------------------------------------
// Sample Output
// ----------------------------------------------
// Caption             :
// Command             : C:\backups\go-firefox-all.bat
// DaysOfMonth         : 1048576
// DaysOfWeek          : 0
// Description         :
// ElapsedTime         :
// InstallDate         :
// InteractWithDesktop : False
// JobId               : 1
// JobStatus           :
// Name                :
// Notify              :
// Owner               :
// Priority            : 0
// RunRepeatedly       : True
// StartTime           : ********000000.000000-***
// Status              :
// TimeSubmitted       : 20100328102015.547000-300
// UntilTime           : 

class Win32_ScheduledJob {
	String Caption = null;
	String Command = null;
	/**
	 * Bitmask where value 2^(n-1) marks day n of the month; only bits 0 to 30 are read, so any
	 * higher bit is ignored. In the sample, 1048576 is 2^20, which means day 21.
	 */
	long DaysOfMonth = 0;
	/**
	 * Bitmask where 1 is Monday and each following day doubles, up to 64 for Sunday; bits above 64
	 * are ignored by the conversion.
	 */
	long DaysOfWeek = 0;
	String Description = null;
	Date ElapsedTime = null;
	Date InstallDate = null;
	/**
	 * Left at Java's default of false when not assigned.
	 */
	boolean InteractWithDesktop;
	long JobId = 0;
	String JobStatus = null;
	String Name = null;
	String Notify = null;
	String Owner  = null;
	long Priority = 0;
	boolean RunRepeatedly = false;
	Date StartTime = null;
	String Status = null;
	Date TimeSubmitted= null;
	Date UntilTime = null;
	
	/**
	 * Builds a 7-bit mask in which Sunday is 1, Monday is 2 and so on up to Saturday at 64. Monday
	 * to Saturday each move up one bit, and Sunday wraps from bit 6 to bit 0. For example,
	 * DaysOfWeek 65 (Monday 1 plus Sunday 64) gives 2 | 1 = 3, and 0 gives 0.
	 */
	public int winJobWeekDaysTo24x7WeekDays() {
		// Each step ORs in one target bit, so the order of the steps does not change the result.
		int _days = 0;
		// Sunday 64 -> 1
		_days |= ((DaysOfWeek&64)>0?1:0);
		// Monday 1 -> 2
		_days |= ((DaysOfWeek&1)>0?2:0);
		// Tuesday 2 -> 4
		_days |= ((DaysOfWeek&2)>0?4:0);
		// Wednesday 4 -> 8
		_days |= ((DaysOfWeek&4)>0?8:0);
		// Thursday 8 -> 16
		_days |= ((DaysOfWeek&8)>0?16:0);
		// Friday 16 -> 32
		_days |= ((DaysOfWeek&16)>0?32:0);
		// Saturday 32 -> 64
		_days |= ((DaysOfWeek&32)>0?64:0);
		
		// Always between 0 and 127, since only seven bits can be set.
		return _days;
	}
	
	/**
	 * Tests bit 0 upward and appends day n when the mask bit 2^(n-1) is set, so the list comes out
	 * in ascending order without duplicates. For example, DaysOfMonth 1048577 (1 plus 2^20) yields
	 * [1, 21], and 0 yields an empty list.
	 */
	public PrimitiveList winJobMonthDaysTo24x7MonthDays() {
		// A new list is made on each call, typed for integers so that it holds the day numbers.
		PrimitiveList _days = new PrimitiveList(BusinessObject.INTEGER_TYPE);
		
		// 1st 1 -> 1
		if (((DaysOfMonth&1)>0))
			_days.add(1);
		
		// 2nd 2 -> 2
		if (((DaysOfMonth&2)>0))
			_days.add(2);

		// 3rd 4 -> 3
		if (((DaysOfMonth&4)>0))
			_days.add(3);

		// 4th 8 -> 4
		if (((DaysOfMonth&8)>0))
			_days.add(4);

		// 5th 16 -> 5
		if (((DaysOfMonth&16)>0))
			_days.add(5);

		// 6th 32 -> 6
		if (((DaysOfMonth&32)>0))
			_days.add(6);

		// 7th 64 -> 7
		if (((DaysOfMonth&64)>0))
			_days.add(7);
		
		// 8th 128 -> 8
		if (((DaysOfMonth&128)>0))
			_days.add(8);

		// 9th 256 -> 9
		if (((DaysOfMonth&256)>0))
			_days.add(9);

		// 10th 512 -> 10
		if (((DaysOfMonth&512)>0))
			_days.add(10);

		// 11th 1024 -> 11
		if (((DaysOfMonth&1024)>0))
			_days.add(11);

		// 12th 2048 -> 12
		if (((DaysOfMonth&2048)>0))
			_days.add(12);
		
		// 13th 4096 -> 13
		if (((DaysOfMonth&4096)>0))
			_days.add(13);

		// 14th 8192 -> 14
		if (((DaysOfMonth&8192)>0))
			_days.add(14);

		// 15th 16384 -> 15
		if (((DaysOfMonth&16384)>0))
			_days.add(15);

		// 16th 32768 -> 16
		if (((DaysOfMonth&32768)>0))
			_days.add(16);

		// 17th 65536 -> 17
		if (((DaysOfMonth&65536)>0))
			_days.add(17);
		
		// 18th 131072 -> 18
		if (((DaysOfMonth&131072)>0))
			_days.add(18);

		// 19th 262144 -> 19
		if (((DaysOfMonth&262144)>0))
			_days.add(19);

		// 20th 524288 -> 20
		if (((DaysOfMonth&524288)>0))
			_days.add(20);

		// 21st 1048576 -> 21
		if (((DaysOfMonth&1048576)>0))
			_days.add(21);
		
		// 22nd 2097152 -> 22
		if (((DaysOfMonth&2097152)>0))
			_days.add(22);
		
		// 23rd 4194304 -> 23
		if (((DaysOfMonth&4194304)>0))
			_days.add(23);

		// 24th 8388608 -> 24
		if (((DaysOfMonth&8388608)>0))
			_days.add(24);

		// 25th 16777216 -> 25
		if (((DaysOfMonth&16777216)>0))
			_days.add(25);

		// 26th 33554432 -> 26
		if (((DaysOfMonth&33554432)>0))
			_days.add(26);

		// 27th 67108864 -> 27
		if (((DaysOfMonth&67108864)>0))
			_days.add(27);
		
		// 28th 134217728 -> 28
		if (((DaysOfMonth&134217728)>0))
			_days.add(28);

		// 29th 268435456 -> 29
		if (((DaysOfMonth&268435456)>0))
			_days.add(29);

		// 30th 536870912 -> 30
		if (((DaysOfMonth&536870912)>0))
			_days.add(30);

		// 31st 1073741824 -> 31
		if (((DaysOfMonth&1073741824)>0))
			_days.add(31);
		
		return _days;
	}
}
