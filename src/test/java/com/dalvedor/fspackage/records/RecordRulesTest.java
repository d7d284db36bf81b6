package com.dalvedor.fspackage.records;

import static org.junit.Assert.*;

import com.dalvedor.fspackage.entity.Comment_Student;
import com.dalvedor.fspackage.utils.StudentCommentDateComparator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Rules without Android: the order of a parent's comments. */
public class RecordRulesTest {

	/** StudentCommentDateComparator: newest day first; comments of one day keep the server's order. */
	@Test
	public void parentsCommentsSortNewestDayFirst() {
		List<Comment_Student> list = new ArrayList<>(Arrays.asList(
				new Comment_Student("a", "2016-01-20 10:00:00", "a", "", ""),
				new Comment_Student("b", "2016-06-01 09:30:00", "b", "", ""),
				new Comment_Student("c", "2015-09-01", "c", "", ""),
				new Comment_Student("d", "2016-06-01 08:00:00", "d", "", "")));
		Collections.sort(list, new StudentCommentDateComparator());
		List<String> ids = new ArrayList<>();
		for (Comment_Student c : list) ids.add(c.getContent());
		assertEquals(Arrays.asList("b", "d", "a", "c"), ids);
	}
}
