/*
 * Provides an emoji picker panel for an EmojiEditText passed to the constructor. The app-wide
 * emoji list is cut into pages of 27 plus a delete key, kept in the application's shared page
 * list, and built only once. Each page becomes a 7-column grid in a ViewPager, with a row of dots
 * marking the selected page. A tap either inserts the emoji's text at the caret, or, for the
 * delete key, removes the character before the caret or a whole bracketed emoji token of three or
 * four characters. onPageSelected keeps currentPage current, so onItemClick knows which page's
 * adapter holds the tapped item.
 */
package com.gallelio.slidingmenu.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.GallelioApplication;
import com.gallelio.slidingmenu.ui.adapter.EmojiAdapter;
import com.gallelio.slidingmenu.ui.adapter.ViewPagerAdapter;
import com.gallelio.slidingmenu.ui.component.EmojiEditText;
import com.gallelio.slidingmenu.ui.vo.ResultVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class SelectEmojiFragment extends BaseFragment implements ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener{

	private List<ResultVO> emojiList;  // 全部表情
	private List<List<ResultVO>> emojiPages;  // 按页拆分的表情，直接引用App里的数据
	private List<EmojiAdapter> pageAdapters; // 每个表情页一个适配器
	/**
	 * With the delete key added to each page this gives 28 cells, four full rows of 7 columns.
	 */
	private int pageSize = 27; // 每页显示的表情数
	private int pageCount; // 总页数
	/**
	 * All grids share one click listener, so this index, set in onPageSelected, picks the adapter
	 * the tapped position belongs to.
	 */
	private int currentPage = 0; // 当前页
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private LinearLayout.LayoutParams dotParams;
	private EmojiEditText editText;
	
	/**
	 * Fragments recreated by the framework use this constructor, leaving editText null, so taps
	 * then change nothing.
	 */
	public SelectEmojiFragment(){
	}
	
	public SelectEmojiFragment(EmojiEditText editText){
		this.editText = editText;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_bottom_emoji, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emojiList = GallelioApplication.getInstance().getEmojiList();
		// The page list is the one held by GallelioApplication. splitEmojiPages fills it only while
		// it is empty, so the split is built once and reused by later instances.
		emojiPages = GallelioApplication.getInstance().getEmojiGroups();
		this.splitEmojiPages();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		viewPager = (ViewPager) view.findViewById(R.id.vp_emoji);
		viewPager.setOnPageChangeListener(this);
		
		dotLayout = (LinearLayout) view.findViewById(R.id.layout_top_img_point);
		dotParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(getActivity(), 6.0F), CommonUtils.dpToPx(getActivity(), 6.0F));
		dotParams.rightMargin = 5;
		
		this.setupPages();
	}

	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Every dot is reset to the unselected image before the new page's dot is marked, so
		// exactly one shows as selected.
		for(int i = 0;i<emojiPages.size();i++){
			dotLayout.getChildAt(i).setBackgroundResource(R.drawable.dian_bg);
		}
		dotLayout.getChildAt(position).setBackgroundResource(R.drawable.dian);
		currentPage = position;   // 当前页数引用赋值
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ResultVO currentEmoji = (ResultVO) pageAdapters.get(currentPage).getItem(position);
		// The delete key is recognised by its drawable code, which getPageEmojis sets on the extra
		// cell of each page.
		if(currentEmoji.getCode() == R.drawable.icon_emoji_del && editText != null){
			int selection = editText.getSelectionStart();
			if(selection > 0){
				String ch = editText.getText().toString();
				String ts = String.valueOf(ch.charAt(selection - 1));
				// A closing bracket may end an emoji token: with the caret after "hi[ok]", the
				// last three characters "ok]" hold no "[", so the four characters "[ok]" are
				// removed, leaving "hi".
				if ("]".equals(ts)) {
					if(selection >= 3){
						CharSequence startCs = ch.subSequence(selection - 3, selection);
						if(this.countOccurrences(startCs.toString(), "[") == 1 && this.countOccurrences(startCs.toString(), "]") == 1){
							editText.getText().delete(selection - 3, selection);
							return;
						}
					}
					if(selection >= 4){
						CharSequence startCs2 = ch.subSequence(selection - 4, selection);
						if(this.countOccurrences(startCs2.toString(), "[") == 1 && this.countOccurrences(startCs2.toString(), "]") == 1){
							editText.getText().delete(selection - 4, selection);
							return;
						}
					}
				}
				// Reached when no three- or four-character token matched, or the character was not
				// "]": only one character is removed.
				editText.getText().delete(selection - 1, selection);
			}
		}else if(!CommonUtils.isNullOrEmpty(currentEmoji.getDetail()) && editText != null){
			// Appending at the end moves the caret after the new text; otherwise the text is
			// inserted at the caret.
			if(editText.getSelectionStart() == editText.getText().length()){
				editText.append(currentEmoji.getDetail());
			}else{
				editText.getText().insert(editText.getSelectionStart(), currentEmoji.getDetail());
			}
		}
	}
	
	
	private void setupPages(){
		pageAdapters = new ArrayList<>();
		List<View> list = new ArrayList<>();
		// One grid and one adapter are made per page, in page order, so pageAdapters lines up with
		// ViewPager positions.
		for(int i = 0;i < emojiPages.size();i++){
			
			GridView gridView = new GridView(getActivity());
			gridView.setOnItemClickListener(this);
			gridView.setNumColumns(7);
			gridView.setBackgroundColor(Color.TRANSPARENT);
			gridView.setHorizontalSpacing(1);
			gridView.setVerticalSpacing(5);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(5, 20, 5, 5);
			gridView.setScrollbarFadingEnabled(false);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            
            EmojiAdapter emojiAdapter = new EmojiAdapter(getActivity());
        	emojiAdapter.setEmojis(emojiPages.get(i));
    	    pageAdapters.add(emojiAdapter);
    	    gridView.setAdapter(emojiAdapter);
            
			list.add(gridView);
		}
		
		viewPager.setAdapter(new ViewPagerAdapter(list));
		this.updateDots();
	}
	
	private void updateDots(){
		// Dots are added only when there is more than one page; a single page shows no indicator.
		if(emojiPages.size() > 1){
			dotLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < emojiPages.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setBackgroundResource(R.drawable.dian_bg);
				dotLayout.addView(imageView, dotParams);
			}
			dotLayout.getChildAt(0).setBackgroundResource(R.drawable.dian);// 默认第一项被选中
		}else{
			dotLayout.setVisibility(View.GONE);
		}
	}
	
	
	private void splitEmojiPages(){
		// Does nothing when there are no emojis or when the shared page list was already built by
		// an earlier instance.
		if(CommonUtils.isListEmpty(emojiList) || !CommonUtils.isListEmpty(emojiPages))
			return ;
		// Rounds the page count up: 60 emojis give 60 / 27 = 2 with 6 left over, so 3 pages.
		if(emojiList.size()%pageSize == 0){
			pageCount = emojiList.size()/pageSize;
		}else{
			pageCount = emojiList.size()/pageSize+1;
		}
		for(int i=0; i<pageCount; i++){
			emojiPages.add(this.getPageEmojis(i));
		}
	}
	
	/**
	 * 获取当前页表情
	 * @param page 当前页
	 * @return 当前页表情
	 */
	private List<ResultVO> getPageEmojis(int page){
		// For page 2 of 60 emojis the range is 54 to 81, clipped to 60, so 6 emojis are taken.
		// Blank items pad it to 27, and the delete key is added as item 28, so every page has the
		// key in the same cell.
		int startIndex = page*pageSize;
		int endIndex = startIndex+pageSize;
		if(endIndex > emojiList.size()){
			endIndex = emojiList.size();
		}
		List<ResultVO> lists = new ArrayList<>();
		lists.addAll(emojiList.subList(startIndex, endIndex));
		if(lists.size() < pageSize){
			for(int i=lists.size(); i<pageSize; i++){
				ResultVO easemoji = new ResultVO();
				lists.add(easemoji);
			}
		}
		if(lists.size() == pageSize){
			ResultVO deleteEmoji = new ResultVO();
			deleteEmoji.setCode(R.drawable.icon_emoji_del);
			lists.add(deleteEmoji);
		}
		return lists;
	}
	
	private int countOccurrences(String src, String find){
		int count = 0;
		int index = 0;
		if(CommonUtils.isNullOrEmpty(src) || CommonUtils.isNullOrEmpty(find))
			return count;
		// Each search resumes one character past the previous match, so overlapping matches are
		// counted too; empty input returns 0.
		while((index=src.indexOf(find)) != -1){   // 从头往后查找，index 为匹配到的位置
			count++;
			src = src.substring(index + 1);      // 需要 +1
		}
		return count;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "SelectEmojiFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "SelectEmojiFragment");
	}
}
