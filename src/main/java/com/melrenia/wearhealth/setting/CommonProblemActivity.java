/*
 * Shows a fixed list of three common questions as an accordion: tapping a title reveals its answer
 * and closes any other open one. MainAdapter stores the open index in opened and re-binds the rows
 * involved through notifyItemChanged, and bind fades the answer panel in or out with changeAlpha.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melrenia.wearhealth.R;

public class CommonProblemActivity extends Activity implements View.OnClickListener{
	private TextView public_head_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        
        initView();
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        //防止item change时，刷新对应的item导致的闪动
        RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }
        rv.getItemAnimator().setChangeDuration(300);
        rv.getItemAnimator().setMoveDuration(300);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new MainAdapter());
    }
    
    void initView(){
	findViewById(R.id.public_head_back).setOnClickListener(this);
	public_head_title =(TextView)findViewById(R.id.public_head_title);
	public_head_title.setText(getString(R.string.common_problem));
    }
    
    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.public_head_back:
	    finish();
	    break;

	default:
	    break;
	}
    }

    public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainViewHolder> {
	/**
	 * contacts, imgs and infos are parallel arrays indexed by position; getItemCount uses
	 * contacts.length, so all three must stay the same length. They are filled from string
	 * resources when onCreate builds the adapter.
	 */
	final String[] contacts = {getString(R.string.common_problem_list_title2),
							getString(R.string.common_problem_list_title3),
							getString(R.string.common_problem_list_title7)};
	final int[] imgs = {R.drawable.my_icon_jiahaoyou,R.drawable.my_icon_jiahaoyou,R.drawable.my_icon_jiahaoyou};
	final String[] infos = {getString(R.string.common_problem_list_info2),
			getString(R.string.common_problem_list_info3),
			getString(R.string.common_problem_list_info7)};
	/**
	 * Index of the row whose answer is shown, or -1 when all are closed.
	 */
	int opened = -1;

	@Override
	public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    return new MainViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.common_problem_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MainViewHolder holder, int position) {
	    holder.bind(position, contacts[position],infos[position],imgs[position]);
	}

	@Override
	public int getItemCount() {
	    return contacts.length;
	}

	public class MainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	    public final TextView contactNameTV;
	    public final TextView infos;
	    public final ImageView  list_img;
	    public final LinearLayout  list_lin;
	    public MainViewHolder(ViewGroup itemView) {
		super(itemView);
		contactNameTV = (TextView) itemView.findViewById(R.id.contactName);
		 infos = (TextView) itemView.findViewById(R.id.infos);
		 list_img = (ImageView) itemView.findViewById(R.id.list_img);
		 list_lin = (LinearLayout) itemView.findViewById(R.id.list_lin);
		itemView.setOnClickListener(this);
	    }

	    public void bind(int position, String name,String info,int image) {
		contactNameTV.setText(name);
		infos.setText(info);
		list_img.setBackgroundResource(image);
		// Only the opened row shows its panel; because rows are re-bound after each tap, this also
		// hides a panel that was open before.
		if (position == opened) {
			list_lin.setVisibility(View.VISIBLE);
		    changeAlpha(list_lin,true);
		} else {
			list_lin.setVisibility(View.GONE);
		    changeAlpha(list_lin,false);
		}
	    }

	    @Override
	    public void onClick(View view) {
		// Tapping the open row closes it; tapping another row opens it and re-binds the previous
		// one so that its panel closes. E.g. with opened 0, tapping row 2 sets opened to 2 and
		// re-binds rows 0 and 2.
		if (opened == getLayoutPosition()) {
		    opened = -1;
		    notifyItemChanged(getLayoutPosition());
		} else {
		    int oldOpened = opened;
		    opened = getLayoutPosition();
		    notifyItemChanged(oldOpened);
		    notifyItemChanged(opened);
		}
	    }
	}
    }
    
    /**
     * Fades the view from transparent to opaque when start is true, otherwise the reverse, over
     * one second; setFillAfter keeps the final alpha once the animation ends.
     */
    public void changeAlpha(View view,boolean start){
    	if(start){
    		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);  
    		view.startAnimation(aa);  
    		aa.setFillAfter(true);  
    		aa.setDuration(1000);
    	}else{
    		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);  
    		view.startAnimation(aa);  
    		aa.setFillAfter(true);  
    		aa.setDuration(1000);
    	}
    }
}
