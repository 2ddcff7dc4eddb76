package com.brinomex.audiocutter.cutter;

import androidx.appcompat.app.AppCompatActivity;

public class RingdroidSelectActivity extends AppCompatActivity {
}
