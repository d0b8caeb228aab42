package com.jalreto.RadioManager.Service;
