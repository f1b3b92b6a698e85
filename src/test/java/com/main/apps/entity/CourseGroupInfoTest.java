/*
 * Parses course group JSON with CourseGroupInfo. a5 becomes the date, and each object in b becomes
 * a course with i as its id and e as its title. The string entry in b is dropped, so two courses
 * remain. An empty b makes parse return null.
 */
package com.main.apps.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseGroupInfoTest {

	@Test
	public void parsesACourseGroupAndSkipsBrokenCourses() {
		String json = "{\"a5\":1418000000000,\"b\":[{\"i\":7,\"e\":\"清理入门\"},\"坏数据\",{\"i\":8,\"e\":\"杀毒入门\"}]}";
		CourseGroupInfo group = new CourseGroupInfo().parse(json);
		assertEquals(1418000000000L, group.date);
		assertEquals(2, group.mList.size());
		assertEquals(7L, group.mList.get(0).sId);
		assertEquals("杀毒入门", group.mList.get(1).title);

		assertNull(new CourseGroupInfo().parse("{\"b\":[]}"));
	}
}
