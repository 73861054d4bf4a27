/*
 * Scrolling view that shows one safety panel in one of three states: an empty placeholder, a
 * no-data panel with three tinted images and text, or a list of crimes or offenders. Every
 * constructor inflates the layout and binds the child views. initialize() must run before any data
 * setter or click-listener setter, because it creates the two adapters those setters call. The one
 * RecyclerView switches between the crime and offender adapters on demand. Each data setter hides
 * the views of the other states.
 */
package com.miritec.safety.safety_pillar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.safety.R;
import com.miritec.safety.items.CrimeViewModel;
import com.miritec.safety.items.NoSafetyDataViewModel;
import com.miritec.safety.items.OffenderViewModel;

import java.util.List;

public class SafetyPillar extends NestedScrollView {
    /**
     * Also stored in the offender adapter, which is where row clicks read it.
     */
    private OffenderPillarAdapter.OffenderClickListener offenderClickListener;
    private CrimePillarAdapter.CrimeClickListener crimeClickListener;

    @BindView(R.id.header_view)
    View pillarHeaderView;
    @BindView(R.id.pillar_header_text)
    TextView pillarHeaderText;
    @BindView(R.id.pillar_title)
    TextView pillarTitle;

    @BindView(R.id.recycler_view)
    SafetyPillarRecyclerView recyclerView;

    @BindView(R.id.no_data_view)
    LinearLayout noDataView;
    @BindView(R.id.image1)
    ImageView noDataImage1;
    @BindView(R.id.image2)
    ImageView noDataImage2;
    @BindView(R.id.image3)
    ImageView noDataImage3;
    @BindView(R.id.title)
    TextView noDataTitle;
    @BindView(R.id.description)
    TextView noDataDescription;

    @BindView(R.id.empty_pillar)
    View emptyPillar;

    @BindView(R.id.pillar_nav_left)
    View pillarNavLeft;
    @BindView(R.id.pillar_nav_right)
    View pillarNavRight;

    private CrimePillarAdapter crimeAdapter;
    private OffenderPillarAdapter offenderAdapter;


    public SafetyPillar(Context context) {
        // Every constructor ends in the three-argument one, so the layout is inflated once
        // whichever constructor is called.
        this(context, null, 0);
    }

    public SafetyPillar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafetyPillar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context, attrs);
    }

    private void inflateLayout(Context context, AttributeSet attrs) {
        // Inflate the layout
        inflate(context, R.layout.safety_pillar, this);
        ButterKnife.bind(this);
    }

    public void initialize() {
        emptyPillar.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        crimeAdapter = new CrimePillarAdapter();
        offenderAdapter = new OffenderPillarAdapter();
    }

    public void setTitles(String titleText, String headerText) {
        // A null titleText hides the title and clears its text. A null headerText hides the whole
        // header view in the same way.
        if (pillarTitle != null && titleText != null) {
            pillarTitle.setVisibility(View.VISIBLE);
            pillarTitle.setText(titleText);
        } else {
            pillarTitle.setVisibility(View.GONE);
            pillarTitle.setText(null);
        }

        if (headerText != null) {
            pillarHeaderView.setVisibility(View.VISIBLE);
            pillarHeaderText.setText(headerText);
        } else {
            pillarHeaderView.setVisibility(View.GONE);
            pillarHeaderText.setText(null);
        }
    }

    public void showEmptyState() {
        // After the adapter is detached, the next setCrimesPillarData or setOffendersPillarData
        // call finds a null adapter and attaches its own.
        recyclerView.setAdapter(null);
        recyclerView.setVisibility(View.GONE);

        noDataView.setVisibility(View.GONE);

        emptyPillar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list and the empty placeholder and fills the no-data panel. Each image is tinted
     * with its own fixed color resource.
     */
    public void setNoDataSafetyPillar(NoSafetyDataViewModel noSafetyData) {
        emptyPillar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        noDataView.setVisibility(View.VISIBLE);

        noDataImage1.setImageResource(noSafetyData.getImageId1());
        noDataImage1.setColorFilter(getResources().getColor(R.color.grape_500));

        noDataImage2.setImageResource(noSafetyData.getImageId2());
        noDataImage2.setColorFilter(getResources().getColor(R.color.berry_500));

        noDataImage3.setImageResource(noSafetyData.getImageId3());
        noDataImage3.setColorFilter(getResources().getColor(R.color.blue_500));

        noDataTitle.setText(noSafetyData.getTitle());
        noDataDescription.setText(noSafetyData.getDescription());
    }

    public void setCrimeClickListener(CrimePillarAdapter.CrimeClickListener clickListener) {
        crimeClickListener = clickListener;
        // This calls crimeAdapter directly, so initialize() must have run first.
        crimeAdapter.setClickListener(clickListener);
    }

    public void setOffenderClickListener(OffenderPillarAdapter.OffenderClickListener clickListener) {
        offenderClickListener = clickListener;
        offenderAdapter.setClickListener(clickListener);
    }

    public void setCrimesPillarData(List<CrimeViewModel> crimes) {
        emptyPillar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        noDataView.setVisibility(View.GONE);

        updateCrimes(crimes);
        // A new layout manager and the crime adapter are attached only when no adapter or the
        // offender adapter is set. When crimes are already showing, updateCrimes alone refreshes
        // the rows through the adapter's diff.
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter() instanceof OffenderPillarAdapter) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(crimeAdapter);
        }
    }

    /**
     * next drives the left nav control and previous the right one. A null listener hides its
     * control and also clears its click handler.
     */
    public void setCrimesPillarDataWithNav(List<CrimeViewModel> crimes, OnClickListener next, OnClickListener previous) {
        setCrimesPillarData(crimes);
        if (next != null) {
            pillarNavLeft.setVisibility(View.VISIBLE);
        } else {
            pillarNavLeft.setVisibility(View.GONE);
        }

        if (previous != null) {
            pillarNavRight.setVisibility(View.VISIBLE);
        } else {
            pillarNavRight.setVisibility(View.GONE);
        }

        pillarNavLeft.setOnClickListener(next);
        pillarNavRight.setOnClickListener(previous);
    }

    public void updateCrimes(List<CrimeViewModel> crimes) {
        // This goes through setCrimes, so after the first fill only the differences are
        // dispatched.
        crimeAdapter.setCrimes(crimes);
    }

    public void setOffendersPillarData(List<OffenderViewModel> offenders) {
        emptyPillar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        noDataView.setVisibility(View.GONE);

        // The list is refilled before the adapter swap, so a newly attached offender adapter
        // already holds its rows.
        offenderAdapter.setOffenders(offenders);
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter() instanceof CrimePillarAdapter) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(offenderAdapter);
        }
    }
}
