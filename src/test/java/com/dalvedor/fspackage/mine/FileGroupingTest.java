package com.dalvedor.fspackage.mine;

import static org.junit.Assert.*;

import com.dalvedor.chat.utils.FileExploer;
import com.dalvedor.fspackage.adapter.MyFilePagerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** My files: each tab title of the pager is the category its page lists, sub-folders included. */
public class FileGroupingTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private TreeSet<String> page(String tab) {
		List<File> files = new ArrayList<>();
		FileExploer.getFileList(dir.getRoot(), files, tab);
		TreeSet<String> names = new TreeSet<>();
		for (File f : files) names.add(f.getName());
		return names;
	}

	@Test
	public void eachTabListsItsTypeFromEveryFolder() throws Exception {
		for (String n : new String[] {"a.JPG", "b.png", "c.amr", "d.mp3", "e.3gp", "f.MP4", "g.doc", "README"})
			dir.newFile(n);
		dir.newFolder("Download");
		dir.newFile("Download/h.jpeg");
		dir.newFile("Download/i.pdf");
		String[] tabs = MyFilePagerAdapter.tabItems;
		assertEquals("[全部, 图片, 音频,  视频, 其他]", Arrays.toString(tabs));
		assertEquals(10, page(tabs[0]).size());
		assertEquals("[a.JPG, b.png, h.jpeg]", page(tabs[1]).toString());
		assertEquals("[c.amr, d.mp3]", page(tabs[2]).toString());
		// the video tab's title has a leading space; it still names the video category
		assertEquals("[e.3gp, f.MP4]", page(tabs[3]).toString());
		assertEquals("[README, g.doc, i.pdf]", page(tabs[4]).toString());
	}
}
