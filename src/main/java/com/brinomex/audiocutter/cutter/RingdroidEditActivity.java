package com.brinomex.audiocutter.cutter;

import androidx.appcompat.app.AppCompatActivity;

public class RingdroidEditActivity extends AppCompatActivity {
}
