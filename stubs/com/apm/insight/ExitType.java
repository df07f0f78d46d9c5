package com.apm.insight;
public enum ExitType { EXCEPTION }
